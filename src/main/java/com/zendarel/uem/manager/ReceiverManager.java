package com.zendarel.uem.manager;

import android.content.Context;
import android.content.IntentFilter;

import com.zendarel.uem.receiver.AlarmReceiver;
import com.zendarel.uem.receiver.AppReceiver;
import com.zendarel.uem.receiver.NetworkReceiver;
import com.zendarel.uem.receiver.ScreenReceiver;

/**
 * Singleton created on first getInstance call. It holds the receivers that unregister removes.
 */
public class ReceiverManager {
	static final String TAG = ReceiverManager.class.getSimpleName();

	private static ReceiverManager instance = null;
	private NetworkReceiver networkReceiver;
	private AlarmReceiver alarmReceiver;
	private AppReceiver appReceiver;

	public static ReceiverManager getInstance() {
		if (instance == null) {
			instance = new ReceiverManager();
		}
		return instance;
	}

	/**
	 * 注销Receiver
	 */
	public final void unregister(final Context context) {
		// Each receiver is removed only if set. An exception from one removal skips the rest,
		// including stopping alarms.
		Logger.d(TAG, "----------------unRegist-------------");
		try {
			if (appReceiver != null) {
				context.unregisterReceiver(appReceiver);
			}
			if (networkReceiver != null) {
				context.unregisterReceiver(networkReceiver);
			}
			if (alarmReceiver != null) {
				context.unregisterReceiver(alarmReceiver);
			}
			AlarmScheduler.init(context);
			AlarmScheduler.stop();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	public final void register(final Context context)  {
		Logger.d(TAG, "----------------regist-------------");
		try {
			// Each call creates a new AlarmReceiver. The field keeps only the latest, which is the
			// one unregister removes.
			alarmReceiver = new AlarmReceiver();
			IntentFilter alarmFilter = new IntentFilter();
			alarmFilter.addAction("com.android.migu.uem");
			context.registerReceiver(alarmReceiver, alarmFilter);
		} catch (Exception e1) {
		}

	}


	/**
	 * The screen receiver is not kept in a field, so unregister never removes it.
	 */
	public static void registerScreenReceiver (final Context context) {
		ScreenReceiver screenReceiver = new ScreenReceiver();
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction("android.intent.action.SCREEN_OFF");
		screenFilter.addAction("android.intent.action.SCREEN_ON");
		screenFilter.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(screenReceiver, screenFilter);
	}
}
