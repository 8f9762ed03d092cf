package com.selnomex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The id the app sends as "device": the system's ANDROID_ID, or, where there is none, a random id
 * made once and kept in the app's preferences.
 */
public class DeviceId {
    private static final String PREF_NAME = "device";
    private static final String KEY_DEVICE_ID = "device_id";
    private static String sDeviceId;

    public static synchronized String getDeviceID(Context context) {
        if (sDeviceId == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (StringUtils.isEmpty(id)) {
                SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                id = sp.getString(KEY_DEVICE_ID, null);
                if (id == null) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    sp.edit().putString(KEY_DEVICE_ID, id).apply();
                }
            }
            sDeviceId = id;
        }
        return sDeviceId;
    }
}
