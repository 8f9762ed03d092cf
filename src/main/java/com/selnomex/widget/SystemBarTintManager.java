package com.selnomex.widget;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar and the navigation bar of an activity's window. A bar takes the colours
 * set here only while its tint is enabled.
 */
public class SystemBarTintManager {

    private final Window window;
    private boolean statusBarTint, navigationBarTint;

    public SystemBarTintManager(Activity activity) {
        window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTint = enabled;
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarTint = enabled;
    }

    /** Colours both bars. */
    public void setTintColor(int color) {
        setStatusBarTintColor(color);
        if (navigationBarTint) {
            window.setNavigationBarColor(color);
        }
    }

    public void setStatusBarTintColor(int color) {
        if (statusBarTint) {
            window.setStatusBarColor(color);
        }
    }
}
