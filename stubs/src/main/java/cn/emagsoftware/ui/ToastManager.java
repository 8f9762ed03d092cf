package cn.emagsoftware.ui;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the emagsoftware framework's ToastManager (not served): shows a toast. */
public final class ToastManager {

    private ToastManager() {
    }

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
