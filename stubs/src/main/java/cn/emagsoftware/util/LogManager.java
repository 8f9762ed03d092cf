package cn.emagsoftware.util;

import android.util.Log;

/** Stand-in for the emagsoftware framework's LogManager (not served): android.util.Log tagged with the class name. */
public final class LogManager {

    private LogManager() {
    }

    public static void logI(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), msg);
    }

    public static void logW(Class<?> cls, String msg) {
        Log.w(cls.getSimpleName(), msg);
    }

    public static void logW(Class<?> cls, String msg, Throwable t) {
        Log.w(cls.getSimpleName(), msg, t);
    }

    public static void logE(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }
}
