package com.cmcc.migupaysdk.widget;

/*
 * Stand-in for the payment SDK's PayPopupDialog: a small popup by a pay option that a touch outside closes.
 */

import android.app.Dialog;
import android.content.Context;

public class PayPopupDialog extends Dialog {
    public PayPopupDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }
}
