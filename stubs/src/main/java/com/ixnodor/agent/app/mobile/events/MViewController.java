package com.ixnodor.agent.app.mobile.events;

/**
 * Stand-in for the monitoring agent's page (activity lifecycle) event (outside code, not served); see EventBase for its JSON.
 */
public class MViewController extends EventBase {
	public String class_name;
	public long timestamp;
	public long duration;
	public String view_class;
	public String view_class_raw;
	public String view_event;
	public String view_event_raw;
	public String method_name;
	public String page_name;
}
