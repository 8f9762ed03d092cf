package com.zendarel.uem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendarel.uem.manager.Logger;

/**
 * Stand-in for the "UEM" monitoring SDK's network-change receiver (not served): logs each change.
 */
public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("NetworkReceiver", "network " + intent.getAction());
	}
}
