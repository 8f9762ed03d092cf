package com.zendarel.uem.service;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the "UEM" monitoring SDK's service keeper (not served). AgentService already
 * restarts itself when destroyed, so keeping it alive only logs.
 */
public class ServiceKeeper {

	private final Context context;

	public ServiceKeeper(Context context) {
		this.context = context;
	}

	public void keepAlive() {
		Log.d("ServiceKeeper", "keep alive " + context.getClass().getName());
	}
}
