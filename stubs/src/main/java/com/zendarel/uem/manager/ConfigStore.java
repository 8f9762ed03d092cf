package com.zendarel.uem.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the "UEM" monitoring SDK's configuration store (not served), kept in preferences.
 */
public class ConfigStore {

	private static final String PREFS_NAME = "uem_config";
	private final SharedPreferences prefs;

	private ConfigStore(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static ConfigStore load(Context context) {
		return new ConfigStore(context);
	}

	public void setAppId(String appId) {
		prefs.edit().putString("app_id", appId).commit();
	}

	public void setAppKey(String appKey) {
		prefs.edit().putString("app_key", appKey).commit();
	}

	public void setChannel(String channel) {
		prefs.edit().putString("channel", channel).commit();
	}

	public void setPackageName(String packageName) {
		prefs.edit().putString("package_name", packageName).commit();
	}

	/**
	 * The saved client info as JSON text, "" when none was saved.
	 */
	public String getServerInfo() {
		return prefs.getString("server_info", "");
	}

	public void setServerInfo(String serverInfo) {
		prefs.edit().putString("server_info", serverInfo).commit();
	}

	public void setState(int state) {
		prefs.edit().putInt("state", state).commit();
	}
}
