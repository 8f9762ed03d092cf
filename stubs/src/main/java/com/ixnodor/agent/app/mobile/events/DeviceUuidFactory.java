package com.ixnodor.agent.app.mobile.events;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the monitoring agent's device id (outside code, not served): a random UUID made on
 * first use and kept in preferences.
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "ixnodor_device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		uuid = UUID.fromString(id);
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
