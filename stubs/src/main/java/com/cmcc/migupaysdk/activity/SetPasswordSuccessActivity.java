package com.cmcc.migupaysdk.activity;

/*
 * Stand-in for the payment SDK's SetPasswordSuccessActivity (the password-set confirmation screen): the pay screens only start it by class; its own
 * screen is not part of the project, so it opens as an empty screen.
 */

public class SetPasswordSuccessActivity extends BaseActivity {
}
