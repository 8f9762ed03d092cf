package com.cmcc.util;

/*
 * Stand-in for the payment SDK's KeyboardUtil (com.cmcc.util): focuses a view and opens the soft keyboard.
 */

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    public static void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showKeyboard(View view) {
        showSoftInput(view);
    }
}
