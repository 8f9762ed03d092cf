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
	private static ScreenReceiver screenReceiver;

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
				alarmReceiver = null;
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
			// Only one AlarmReceiver is registered at a time; it is the one unregister removes.
			if (alarmReceiver != null) {
				return;
			}
			alarmReceiver = new AlarmReceiver();
			IntentFilter alarmFilter = new IntentFilter();
			alarmFilter.addAction("com.android.migu.uem");
			context.registerReceiver(alarmReceiver, alarmFilter);
		} catch (Exception e1) {
		}

	}


	/**
	 * The screen receiver is kept in a field so that unregisterScreenReceiver removes it. It stays
	 * registered while the screen is off, so that it can register the alarm again when the screen
	 * comes on.
	 */
	public static void registerScreenReceiver (final Context context) {
		if (screenReceiver != null) {
			return;
		}
		screenReceiver = new ScreenReceiver();
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction("android.intent.action.SCREEN_OFF");
		screenFilter.addAction("android.intent.action.SCREEN_ON");
		screenFilter.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(screenReceiver, screenFilter);
	}

	public static void unregisterScreenReceiver(final Context context) {
		if (screenReceiver != null) {
			context.unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}
}
