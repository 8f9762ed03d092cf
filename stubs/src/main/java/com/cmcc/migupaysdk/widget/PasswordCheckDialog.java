package com.cmcc.migupaysdk.widget;

/*
 * Stand-in for the payment SDK's PasswordCheckDialog: asks for the six-digit pay password and tells the
 * callback whether PasswordVerifier accepted it (no payment server here, so it never does).
 */

import android.app.Dialog;
import android.content.Context;

import com.jungly.gridpasswordview.GridPasswordView;

public class PasswordCheckDialog extends Dialog {

    public interface PasswordCheckCallback {
        void onResult(boolean verified);
    }

    public PasswordCheckDialog(Context context, final String passId, final PasswordCheckCallback callback) {
        super(context);
        GridPasswordView input = new GridPasswordView(context, null);
        setContentView(input);
        input.a(new GridPasswordView.a() {
            public void a(String password) {
                dismiss();
                new PasswordVerifyDialog(getContext(), passId, password).verify(new PasswordVerifyDialog.CallbackListener() {
                    public void onResult(boolean isSuccess) {
                        callback.onResult(isSuccess);
                    }
                });
            }

            public void a() {
            }
        });
    }
}
