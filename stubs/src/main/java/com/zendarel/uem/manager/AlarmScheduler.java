package com.zendarel.uem.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Stand-in for the "UEM" monitoring SDK's alarm (not served): a repeating broadcast of the action
 * the SDK's AlarmReceiver is registered for.
 */
public class AlarmScheduler {

	static final String ACTION = "com.android.migu.uem";
	private static final long INTERVAL_MILLIS = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static void start() {
		alarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERVAL_MILLIS,
				INTERVAL_MILLIS, pendingIntent());
	}

	public static void stop() {
		alarmManager().cancel(pendingIntent());
	}

	private static AlarmManager alarmManager() {
		return (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent pendingIntent() {
		Intent intent = new Intent(ACTION).setPackage(sContext.getPackageName());
		return PendingIntent.getBroadcast(sContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
