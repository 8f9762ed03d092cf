package com.androidex.imageloader;

/*
 * Stand-in for the androidex image loader's DensityUtil (not served by any Maven repository):
 * the one conversion the app calls.
 */

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
