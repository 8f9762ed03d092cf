package com.cmcc.migupaysdk.chargemigu;

/*
 * Stand-in for the payment SDK's CmPayPayment: charging migu money through China Mobile pay, which is not on this
 * device, so it takes the same failure path as AlipayPayment: the charge failure screen.
 */

import android.app.Activity;

public class CmPayPayment extends AlipayPayment {

    public CmPayPayment(Activity activity, String passId, String type, String orderId, String amount, int entrance) {
        super(activity, passId, type, orderId, amount, entrance);
    }
}
