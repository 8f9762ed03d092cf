package com.cmcc.migupaysdk.pay;

/*
 * Stand-in for the payment SDK's MiguMoneyPay: paying with migu money needs the payment server, which
 * does not exist here, so it takes the SDK's failure path: the migu money failure screen.
 */

import android.content.Context;
import android.content.Intent;

import com.cmcc.migupaysdk.activity.MiguMoneyPayFailureActivity;
import com.cmcc.migupaysdk.bean.PayAskResponse;
import com.cmcc.migupaysdk.bean.PayRequest;

public class MiguMoneyPay {
    private final Context context;
    private final PayRequest request;
    private final PayAskResponse response;

    public MiguMoneyPay(Context context, PayRequest request, PayAskResponse response, String signedPassword) {
        this.context = context;
        this.request = request;
        this.response = response;
    }

    public void pay() {
        Intent intent = new Intent(context, MiguMoneyPayFailureActivity.class);
        intent.putExtra("payRequestParams", request);
        intent.putExtra("payAskResponseParams", response);
        context.startActivity(intent);
    }
}
