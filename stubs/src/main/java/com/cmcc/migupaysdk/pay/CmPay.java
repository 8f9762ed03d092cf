package com.cmcc.migupaysdk.pay;

/*
 * Stand-in for the payment SDK's CmPay: hands the order to China Mobile pay, which is not on this device, so the
 * order is reported not paid.
 */

import android.app.Activity;

import com.cmcc.migupaysdk.PayManager;
import com.cmcc.migupaysdk.bean.PayAskResponse;
import com.cmcc.migupaysdk.bean.PayRequest;

public class CmPay {
    private final Activity activity;
    private final PayRequest request;
    private final PayAskResponse response;

    public CmPay(Activity activity, PayRequest request, PayAskResponse response) {
        this.activity = activity;
        this.request = request;
        this.response = response;
    }

    public void startPay() {
        PayManager.sendUnpaid(activity, request, response, "China Mobile pay");
    }
}
