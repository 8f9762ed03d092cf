package com.cmcc.migupaysdk.widget;

/*
 * Stand-in for the payment SDK's PasswordVerifyDialog: checks a pay password through PasswordVerifier
 * (no payment server here, so the check fails). CallbackListener hears the result; a
 * PasswordVerifyResultListener hears only a passed check, and a refused one is shown to the user.
 */

import android.content.Context;
import android.widget.Toast;

import com.cmcc.util.PasswordVerifier;
import com.cmcc.util.ResourceUtil;

public class PasswordVerifyDialog {

    public interface CallbackListener {
        void onResult(boolean isSuccess);
    }

    public interface PasswordVerifyResultListener {
        void onPasswordVerifyResultActionListener();
    }

    private final Context context;
    private final String passId, password;

    public PasswordVerifyDialog(Context context, String passId, String password) {
        this.context = context;
        this.passId = passId;
        this.password = password;
    }

    public void verify(final CallbackListener listener) {
        new PasswordVerifier(context, passId, password, new PasswordVerifier.PasswordVerifyCallback() {
            public void onFailure() { listener.onResult(false); }
            public void onSuccess() { listener.onResult(true); }
        }).verify();
    }

    public void verify(final PasswordVerifyResultListener listener) {
        verify(new CallbackListener() {
            public void onResult(boolean isSuccess) {
                if (isSuccess) listener.onPasswordVerifyResultActionListener();
                else Toast.makeText(context, ResourceUtil.getStringId(context, "payactivity_password_check_failure"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
