package com.cmcc.migupaysdk.pay;

/*
 * Stand-in for the payment SDK's PhonePay: charging the phone bill needs the payment server, which does
 * not exist here, so the order is reported not paid.
 */

import android.content.Context;

import com.cmcc.migupaysdk.PayManager;
import com.cmcc.migupaysdk.bean.PayAskResponse;
import com.cmcc.migupaysdk.bean.PayRequest;

public class PhonePay {
    private final Context context;
    private final PayRequest request;
    private final PayAskResponse response;

    public PhonePay(Context context, PayRequest request, PayAskResponse response) {
        this.context = context;
        this.request = request;
        this.response = response;
    }

    public void pay() {
        PayManager.sendUnpaid(context, request, response, "phone pay");
    }
}
