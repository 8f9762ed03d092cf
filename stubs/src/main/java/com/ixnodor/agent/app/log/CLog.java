package com.ixnodor.agent.app.log;

import android.util.Log;

/**
 * Stand-in for the monitoring agent's logger (outside code, not served): writes to android.util.Log.
 */
public class CLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
