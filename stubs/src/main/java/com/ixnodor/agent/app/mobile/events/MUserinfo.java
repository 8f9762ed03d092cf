package com.ixnodor.agent.app.mobile.events;

import java.util.Map;

/**
 * Stand-in for the monitoring agent's user info upload (outside code, not served); see EventBase for its JSON.
 */
public class MUserinfo extends EventBase {
	public String id;
	public Map<String, String> ext_user_info;
	public String app_key;
	public String uid;
	public boolean done;
}
