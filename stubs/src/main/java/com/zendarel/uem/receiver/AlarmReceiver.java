package com.zendarel.uem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendarel.uem.manager.Logger;

/**
 * Stand-in for the "UEM" monitoring SDK's alarm receiver (not served). The SDK's server can't be
 * had, so each alarm is only logged.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("AlarmReceiver", "alarm " + intent.getAction());
	}
}
