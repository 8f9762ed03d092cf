package com.cmcc.migusso.sdk.dialog;

/*
 * Stand-in for the SSO sign-in SDK's (com.cmcc.migusso) CommonReminderDialog: a title, a message and
 * an OK button.
 */

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CommonReminderDialog extends AlertDialog {

    public CommonReminderDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
    }
}
