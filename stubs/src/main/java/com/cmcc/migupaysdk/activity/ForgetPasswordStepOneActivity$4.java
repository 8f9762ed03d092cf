package com.cmcc.migupaysdk.activity;

/*
 * Stand-in for the payment SDK's reply handler of ForgetPasswordStepOneActivity (its compiled name). A
 * sent SMS (arg1 0) opens the code field and keeps the server's reply as the verify request; a passed
 * verify (arg1 1) goes on to setting a new password. Any error hides the progress and shows the hint.
 */

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.cmcc.util.HttpRequester;

class ForgetPasswordStepOneActivity$4 extends Handler {

    private final ForgetPasswordStepOneActivity act;

    ForgetPasswordStepOneActivity$4(ForgetPasswordStepOneActivity act) {
        super(Looper.getMainLooper());
        this.act = act;
    }

    @Override
    public void handleMessage(Message msg) {
        act.progressDialog.dismiss();
        if (msg.what != HttpRequester.REQUEST_OK) {
            act.messageHint.setVisibility(View.VISIBLE);
        } else if (msg.arg1 == 0) {
            act.requestXml = (String) msg.obj;
            act.messageEdit.setEnabled(true);
            act.messageEdit.requestFocus();
        } else {
            act.startActivity(new Intent(act, SetPasswordActivity.class));
            act.finish();
        }
    }
}
