package com.cmcc.migupaysdk.activity;

/*
 * Stand-in for the payment SDK's BaseActivity: the plain Activity its screens extend. It knows which of
 * them are open, so that a pay result handed on (PayManager.handlePayResult) ends the pay flow.
 */

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {

    private static final List<BaseActivity> OPEN = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OPEN.add(this);
    }

    @Override
    protected void onDestroy() {
        OPEN.remove(this);
        super.onDestroy();
    }

    /** Closes the screen that handed the result on and the cashier under it: the user is back where the payment began. */
    public static void endPayFlow(Context resultScreen) {
        for (BaseActivity a : new ArrayList<>(OPEN)) {
            if (a == resultScreen || a instanceof PayTypeActivity) a.finish();
        }
    }
}
