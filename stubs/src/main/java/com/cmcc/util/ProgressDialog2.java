package com.cmcc.util;

/*
 * Stand-in for the payment SDK's ProgressDialog2 (com.cmcc.util): a progress dialog whose message is a
 * string resource.
 */

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialog2 extends ProgressDialog {

    public ProgressDialog2(Context context) {
        super(context);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void showMessage(int resId) {
        setMessage(resId);
        show();
    }
}
