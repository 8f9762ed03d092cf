package com.cmcc.util;

/*
 * Stand-in for the payment SDK's AccountLoader (com.cmcc.util): the account details come from the payment
 * server, which does not exist here, so every load ends in onFailure.
 */

import android.content.Context;

public class AccountLoader {

    public interface AccountListener {
        void onFailure();

        void onAccountLoaded(int accountType, String accountName, boolean hasPasswordSet);
    }

    public AccountLoader(Context context, String passId) {
    }

    public void load(AccountListener listener) {
        listener.onFailure();
    }
}
