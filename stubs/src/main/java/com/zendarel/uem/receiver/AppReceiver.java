package com.zendarel.uem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendarel.uem.manager.Logger;

/**
 * Stand-in for the "UEM" monitoring SDK's app-event receiver (not served): logs each event.
 */
public class AppReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("AppReceiver", "app " + intent.getAction());
	}
}
