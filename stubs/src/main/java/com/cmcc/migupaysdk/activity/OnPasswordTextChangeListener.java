package com.cmcc.migupaysdk.activity;

/*
 * Stand-in for the payment SDK's OnPasswordTextChangeListener: hears each change of a password field.
 */

public interface OnPasswordTextChangeListener {
    void onTextChanged(String text);
}
