package com.cmcc.migupaysdk.chargemigu;

/*
 * Stand-in for the payment SDK's AlipayPayment: charging migu money through Alipay, which is not on this
 * device, so it takes the SDK's failure path: the charge failure screen.
 */

import android.app.Activity;
import android.content.Intent;

import com.cmcc.migupaysdk.activity.MiGuChargePayFailActivity;

public class AlipayPayment {
    private final Activity activity;
    private final String passId;
    private final int entrance;

    public AlipayPayment(Activity activity, String passId, String type, String orderId, String amount, int entrance) {
        this.activity = activity;
        this.passId = passId;
        this.entrance = entrance;
    }

    public void pay() {
        Intent intent = new Intent(activity, MiGuChargePayFailActivity.class);
        intent.putExtra("passId", passId);
        intent.putExtra("entrance_type", entrance);
        activity.startActivity(intent);
    }
}
