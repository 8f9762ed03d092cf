package com.melnevo.miguqingongsdk.network.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.melnevo.miguqingongsdk.network.http.task.OnActivateAppListener;

/**
 * Stand-in for the activation ("QinGong") SDK's server calls. The activation server can't be had,
 * so this stand-in refuses every code: the listener always gets onError. Page-access reports are
 * only logged.
 */
public class NetworkManager {

	private static final String TAG = "NetworkManager";

	public static void activateApp(Context context, final String activeCode, final OnActivateAppListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "activation refused");
				listener.onError("激活码无效");
			}
		}).start();
	}

	public static void validateAccess(Activity activity) {
		Log.d(TAG, "page access " + activity.getClass().getName());
	}
}
