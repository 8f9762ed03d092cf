package com.cmcc.migusso.sdk.dialog;

/*
 * Stand-in for the SSO sign-in SDK's (com.cmcc.migusso) ErrorDialog: an error message and an OK button.
 */

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ErrorDialog extends AlertDialog {

    public ErrorDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
    }
}
