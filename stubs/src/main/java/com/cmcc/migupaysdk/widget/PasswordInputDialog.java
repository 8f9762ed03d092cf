/*
 * The OK button dismisses the dialog and passes the constructor's result to the callback, if
 * setCallback gave one before the tap; with none set, the tap only dismisses.
 */
package com.cmcc.migupaysdk.widget;

/*
 * Stand-in for the payment SDK's PasswordInputDialog: tells whether setting the pay password worked (a
 * refused password shows the SDK's refusal); its button closes it and hands that result to the callback.
 */

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.util.ResourceUtil;

public class PasswordInputDialog extends Dialog {

    public interface PasswordInputCallback {
        void onResult(boolean result);
    }

    private PasswordInputCallback callback;

    public PasswordInputDialog(Context context, final boolean result, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xffffffff);
        box.setPadding(32, 32, 32, 32);
        if (!result) {
            TextView refusal = new TextView(context);
            refusal.setText(ResourceUtil.getStringId(context, "payactivity_password_check_failure"));
            box.addView(refusal);
        }
        Button ok = new Button(context);
        ok.setText(ResourceUtil.getStringId(context, "migusdk_confirm"));
        box.addView(ok);
        setContentView(box);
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
