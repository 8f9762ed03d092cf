package com.zendarel.uem.manager;

import android.util.Log;

/**
 * Stand-in for the "UEM" monitoring SDK's logger (not served): writes to android.util.Log.
 */
public class Logger {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
