package com.zendarel.uem.comm;

import android.content.Context;
import android.content.Intent;

import com.zendarel.uem.manager.Logger;

/**
 * Stand-in for the "UEM" monitoring SDK's engine (not served): starting it starts the SDK's
 * AgentService.
 */
public class AgentEngine {

	private static AgentEngine sInstance;

	public static synchronized AgentEngine getInstance() {
		if (sInstance == null) {
			sInstance = new AgentEngine();
		}
		return sInstance;
	}

	public void start(Context context, String appKey) {
		Logger.i("AgentEngine", "start, app key " + appKey);
		context.startService(new Intent(context, AgentService.class));
	}
}
