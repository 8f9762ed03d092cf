package com.cmcc.migupaysdk;

/*
 * Stand-in for the payment SDK's PayManager: the sink for pay results (both names the screens use). It
 * keeps the last result; no payment is ever made here, so a result says paid only if a screen or a test
 * hands in one that does. A result screen hands its result on through handlePayResult, which also ends
 * the pay flow.
 */

import android.content.Context;

import com.cmcc.migupaysdk.activity.BaseActivity;
import com.cmcc.migupaysdk.bean.PayAskResponse;
import com.cmcc.migupaysdk.bean.PayRequest;
import com.cmcc.migupaysdk.bean.PayResult;

public class PayManager {

    private static final PayManager INSTANCE = new PayManager();
    public static PayResult lastResult;

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public static void sendPayResult(Context context, PayResult result) {
        lastResult = result;
    }

    public static void handlePayResult(Context context, PayResult result) {
        sendPayResult(context, result);
        BaseActivity.endPayFlow(context);
    }

    /** Reports an order as not paid (the payment channel is not available). */
    public static void sendUnpaid(Context context, PayRequest request, PayAskResponse response, String channel) {
        PayResult result = new PayResult();
        result.setOrderId(response.getOrderId());
        result.setTransactionID(request.getTransactionId());
        result.setOrderResult("2");
        result.setCode("6002");
        result.setMessage(channel + " unavailable");
        result.setBizEXT(request.getBizEXT());
        result.setTotalPrice(request.getTotalPrice());
        sendPayResult(context, result);
    }
}
