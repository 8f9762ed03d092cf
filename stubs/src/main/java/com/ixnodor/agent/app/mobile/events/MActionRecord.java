package com.ixnodor.agent.app.mobile.events;

/**
 * Stand-in for the monitoring agent's recorded user action (screen recording) (outside code, not served); see EventBase for its JSON.
 */
public class MActionRecord extends EventBase {
	public String event_class;
	public String event_method;
	public String event_text;
	public String img_data;
}
