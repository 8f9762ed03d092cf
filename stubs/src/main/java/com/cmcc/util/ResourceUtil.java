package com.cmcc.util;

/*
 * Stand-in for the China Mobile SDKs' ResourceUtil (com.cmcc.util): looks resources up by name in the
 * app's package, as SDK code that ships without an R class does.
 */

import android.content.Context;

public class ResourceUtil {

    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        return get(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }
}
