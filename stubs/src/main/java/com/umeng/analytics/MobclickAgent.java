package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK (MobclickAgent), which is not served. Page times and events
 * are written to the log instead of being uploaded.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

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

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "event " + eventId + " " + label + " channel " + AnalyticsConfig.getChannel());
	}
}
