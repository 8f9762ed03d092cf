package com.selnomex.util;

/**
 * Buttons 1-3 of the dialog CommonUnity.showDialog builds.
 */
public interface OnSelectedDialogBtnListener {
    void onSelectedDialogBtnNo1();

    void onSelectedDialogBtnNo2();

    void onSelectedDialogBtnNo3();
}
