package com.melnevo.miguqingonglib;

import android.app.Activity;

import com.melnevo.miguqingonglib.activity.MiGuQinGongActivity;
import com.melnevo.miguqingongsdk.network.http.task.OnActivateAppListener;

/**
 * Stand-in for the activation ("QinGong") library's entry point, which is not served. It opens the
 * library's own activation screen; the activation server stand-in (NetworkManager) refuses every
 * code.
 */
public class MiGuQinGong {

	public static void activateApp(Activity activity, OnActivateAppListener listener) {
		MiGuQinGongActivity.startMiGuQinGongActivity(activity, listener);
	}
}
