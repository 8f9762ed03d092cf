package com.zendarel.uem.comm;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the "UEM" monitoring SDK's engine, which is not served. Starting it only keeps the
 * app key and logs the start.
 */
public class AgentEngine {

	private static AgentEngine sInstance;
	private String appKey;

	public static synchronized AgentEngine getInstance() {
		if (sInstance == null) {
			sInstance = new AgentEngine();
		}
		return sInstance;
	}

	public void start(Context context, String appKey) {
		this.appKey = appKey;
		Log.d("AgentEngine", "start " + context.getPackageName() + " key " + this.appKey);
	}
}
