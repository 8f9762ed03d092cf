package com.cmcc.migupaysdk.callback;

/*
 * Stand-in for the payment SDK's ConfirmDialogListener: hears which button of a ConfirmDialog3 was
 * pressed (1 confirm, 0 cancel); the screens implement it under either method name.
 */

public interface ConfirmDialogListener {
    default void onButtonClick(int flag) {
    }

    default void onResult(int result) {
    }
}
