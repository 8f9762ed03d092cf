package com.zendarel.colm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the preference helper of the "colm" (MgAgent) analytics SDK, which is not served.
 * Values are really kept, in one SharedPreferences file.
 */
public class SharedPrefUtil {

	private static final String PREFS_NAME = "colm_shared_pref";
	private final SharedPreferences prefs;

	public SharedPrefUtil(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean getValue(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void setValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void removeKey(String key) {
		prefs.edit().remove(key).commit();
	}

	/**
	 * The stored text, or null when nothing is stored under the key.
	 */
	public Object getObject(String key) {
		return prefs.getString(key, null);
	}

	public void setObject(String key, Object value) {
		prefs.edit().putString(key, value == null ? null : value.toString()).commit();
	}
}
