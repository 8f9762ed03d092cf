/*
 * Lazily creates one shared instance around a preferences file, and reads or writes single
 * booleans, longs and strings by key through it.
 */
package com.selnomex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of the app kept in one SharedPreferences file.
 */
public class PrefUtils {
    private static final String PREF_NAME = "selnomex_prefs";
    private static PrefUtils sInstance;
    private final SharedPreferences mPrefs;

    private PrefUtils(Context context) {
        // Holding the application context keeps the singleton from retaining whichever activity
        // first created it.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PrefUtils getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (sInstance == null) {
            sInstance = new PrefUtils(context);
        }
        return sInstance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void addBoolean(String key, boolean value) {
        // apply writes to disk in the background, while the new value is readable at once through
        // the getters.
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public void addLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void addString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }
}
