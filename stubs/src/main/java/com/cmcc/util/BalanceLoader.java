package com.cmcc.util;

/*
 * Stand-in for the payment SDK's BalanceLoader (com.cmcc.util): answers with the balance this stand-in
 * keeps (0 unless a test sets it); there is no payment server, so nothing is ever credited.
 */

import android.content.Context;

public class BalanceLoader {

    /** The migu balance kept for every account; only a test sets it. */
    public static long balance = 0;

    public interface BalanceListener {
        default void onBalanceLoaded(Long totalMigu, Long chargedMigu, Long donatedMigu, Long expiredMigu) {
        }

        default void onSuccess(Long balance, Long marketingBalance, Long totalBalance, Long canUseBalance) {
        }

        void onFailure();
    }

    public BalanceLoader(Context context, String passId) {
    }

    public void load(BalanceListener listener) {
        listener.onBalanceLoaded(balance, balance, 0L, 0L);
    }

    public void queryBalance(BalanceListener listener) {
        listener.onSuccess(balance, 0L, balance, balance);
    }
}
