package com.cmcc.migupaysdk.activity;

/*
 * Stand-in for the payment SDK's ModifyPasswordStepTwoActivity (step two of changing the pay password): the pay screens only start it by class; its own
 * screen is not part of the project, so it opens as an empty screen.
 */

public class ModifyPasswordStepTwoActivity extends BaseActivity {
}
