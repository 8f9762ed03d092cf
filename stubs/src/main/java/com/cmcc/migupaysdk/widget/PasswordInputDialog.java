package com.cmcc.migupaysdk.widget;

/*
 * Stand-in for the payment SDK's PasswordInputDialog: tells whether setting the pay password worked; its
 * button closes it and hands that result to the callback.
 */

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

public class PasswordInputDialog extends Dialog {

    public interface PasswordInputCallback {
        void onResult(boolean result);
    }

    private PasswordInputCallback callback;

    public PasswordInputDialog(Context context, final boolean result, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        setContentView(ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (callback != null) callback.onResult(result);
            }
        });
    }

    public void setCallback(PasswordInputCallback callback) {
        this.callback = callback;
    }
}
