package com.zendarel.colm;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the "colm" (MgAgent) analytics SDK, which is not served. Events and page times are
 * written to the log instead of being uploaded; the bound user's phone is kept as "mobile"
 * through SharedPrefUtil, where logout removes it.
 */
public class MgAgent {

	private static final String TAG = "MgAgent";

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "event " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, String label, int type) {
		Log.d(TAG, "event " + eventId + " " + label + " type " + type);
	}

	public static void onEvent(Context context, String eventId, String label, String value, int type) {
		Log.d(TAG, "event " + eventId + " " + label + " " + value + " type " + type);
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "page end " + page);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context);
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context);
	}

	public static void bindUserid(Context context, String userId, String phone) {
		Log.d(TAG, "bind user " + userId);
		new SharedPrefUtil(context).setObject("mobile", phone);
	}
}
