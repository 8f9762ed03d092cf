package com.ixnodor.agent.app.mobile;

import android.content.Context;

import com.ixnodor.agent.app.mobile.events.DeviceUuidFactory;
import com.ixnodor.agent.app.mobile.events.MBasic;

/**
 * Stand-in for the monitoring agent's event holder (outside code, not served). Events live only in
 * the events table, so nothing is held in memory: collectInfo hands out an empty batch, and
 * dropData / destory have nothing to release.
 */
public class EventsHolder {

	public static Context act;

	public static MBasic collectInfo() {
		return new MBasic();
	}

	public static void dropData() {
	}

	public static void destory() {
	}

	public static String deviceId2() {
		return new DeviceUuidFactory(act).getDeviceUuid().toString();
	}
}
