package com.cmcc.migusso.sdk.activity;

/*
 * Stand-in for the SSO sign-in SDK's (com.cmcc.migusso) SsoBaseActivity: the base of the SDK's screens.
 * It calls initData() before the screen builds its views and shows a loading indicator on request.
 */

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class SsoBaseActivity extends Activity implements View.OnClickListener {

    protected Context context;
    protected String appId;
    protected String appKey;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initData();
    }

    protected abstract void initData();

    protected void showLoading() {
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setMessage("请稍候…");
            loading.setCancelable(false);
        }
        loading.show();
    }

    protected void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }
}
