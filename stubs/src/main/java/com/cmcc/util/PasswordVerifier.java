package com.cmcc.util;

/*
 * Stand-in for the payment SDK's PasswordVerifier (com.cmcc.util): the pay password is checked by the
 * payment server, which does not exist here, so every check ends in onFailure.
 */

import android.content.Context;

public class PasswordVerifier {

    public interface PasswordVerifyCallback {
        void onFailure();

        void onSuccess();
    }

    private final PasswordVerifyCallback callback;

    public PasswordVerifier(Context context, String passId, String password, PasswordVerifyCallback callback) {
        this.callback = callback;
    }

    public void verify() {
        callback.onFailure();
    }
}
