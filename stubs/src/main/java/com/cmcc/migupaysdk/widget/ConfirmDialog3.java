package com.cmcc.migupaysdk.widget;

/*
 * Stand-in for the payment SDK's ConfirmDialog3: a two-line question with confirm (flag 1) and cancel
 * (flag 0) buttons; either button closes it and tells the listener.
 */

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migupaysdk.callback.ConfirmDialogListener;

public class ConfirmDialog3 extends Dialog {
    private final TextView upper, lower;
    private final Button confirm, cancel;

    public ConfirmDialog3(Context context, final ConfirmDialogListener listener) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        upper = new TextView(context);
        lower = new TextView(context);
        confirm = new Button(context);
        cancel = new Button(context);
        layout.addView(upper);
        layout.addView(lower);
        layout.addView(confirm);
        layout.addView(cancel);
        setContentView(layout);
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                listener.onButtonClick(1);
                listener.onResult(1);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                listener.onButtonClick(0);
                listener.onResult(0);
            }
        });
    }

    public void setConfirmText(int resId) { confirm.setText(resId); }
    public void setCancelText(int resId) { cancel.setText(resId); }
    public void setTitleUp(int resId) { upper.setText(resId); }
    public void setTitleDown(int resId) { lower.setText(resId); }
    public void setUpperText(int resId) { setTitleUp(resId); }
    public void setLowerText(int resId) { setTitleDown(resId); }
}
