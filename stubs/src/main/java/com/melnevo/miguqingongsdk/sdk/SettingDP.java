package com.melnevo.miguqingongsdk.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the activation ("QinGong") SDK's page timer, which is not served: keeps the last
 * page start and exit times in preferences.
 */
public class SettingDP {

	private static final String PREFS_NAME = "qg_setting_dp";

	public static void pageStartTime(Activity activity) {
		activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putLong("page_start_time", System.currentTimeMillis()).commit();
	}

	public static void pageExitTime(Activity activity) {
		activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putLong("page_exit_time", System.currentTimeMillis()).commit();
	}
}
