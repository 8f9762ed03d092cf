package com.zendarel.sdk.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Migu billing SDK's entry point, which is not served. Initialising only logs;
 * nothing is paid through it.
 */
public class MiguSdk {

	public static void initializeApp(Context context) {
		Log.d("MiguSdk", "initializeApp " + context.getPackageName());
	}
}
