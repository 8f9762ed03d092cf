package com.zendarel.uem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendarel.uem.manager.AlarmScheduler;
import com.zendarel.uem.manager.ReceiverManager;

/**
 * Stand-in for the "UEM" monitoring SDK's screen receiver (not served): as AgentService does at
 * start, the alarm and its receiver run only while the screen is on.
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			ReceiverManager.getInstance().register(context);
			AlarmScheduler.init(context);
			AlarmScheduler.start();
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			ReceiverManager.getInstance().unregister(context);
		}
	}
}
