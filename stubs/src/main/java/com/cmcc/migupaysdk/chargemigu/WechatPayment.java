package com.cmcc.migupaysdk.chargemigu;

/*
 * Stand-in for the payment SDK's WechatPayment: charging migu money through WeChat pay, which is not on this
 * device, so it takes the same failure path as AlipayPayment: the charge failure screen.
 */

import android.app.Activity;

public class WechatPayment extends AlipayPayment {

    public WechatPayment(Activity activity, String passId, String type, String orderId, String amount, int entrance) {
        super(activity, passId, type, orderId, amount, entrance);
    }
}
