package com.cmcc.migupaysdk.activity;

/*
 * Stand-in for the payment SDK's BaseActivity: the plain Activity its screens extend.
 */

import android.app.Activity;

public class BaseActivity extends Activity {
}
