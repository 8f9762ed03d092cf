package com.valvalix.loginplugin.network;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login plug-in's saved state: the SMS login token of a card (by its IMSI md5) and the saved
 * user name and password.
 */
public final class SPManager {

	private static final String PREFS = "loginplugin";

	private SPManager() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void setSmsToken(Context context, String subscriberIdMD5, String token) {
		prefs(context).edit().putString("sms_imsi", subscriberIdMD5).putString("sms_token", token).apply();
	}

	/** {imsi md5, token}, or null when none is saved. */
	public static String[] getSmsToken(Context context) {
		String imsi = prefs(context).getString("sms_imsi", null);
		String token = prefs(context).getString("sms_token", null);
		return imsi == null || token == null ? null : new String[] { imsi, token };
	}

	public static String getUser(Context context) {
		return prefs(context).getString("user", null);
	}

	public static String getPassword(Context context) {
		return prefs(context).getString("password", null);
	}
}
