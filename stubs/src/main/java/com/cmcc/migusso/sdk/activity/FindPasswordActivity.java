package com.cmcc.migusso.sdk.activity;

/*
 * Stand-in for the SSO sign-in SDK's (com.cmcc.migusso) FindPasswordActivity. The SDK's password
 * recovery by SMS is not part of this stand-in: the screen says so and returns RESULT_CANCELED.
 */

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FindPasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText("找回密码: " + getIntent().getStringExtra("INPUT_PHONENUMBER")
                + "\n请在应用的“忘记密码”页面通过短信验证码重置密码。");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
