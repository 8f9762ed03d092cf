package com.ixnodor.agent.app.mobile.events;

/**
 * Stand-in for the monitoring agent's user event (click, startup) (outside code, not served); see EventBase for its JSON.
 */
public class MUserEvent extends EventBase {
	/** tag of the last user event; later HTTP and crash events carry it */
	public static String globalEventTag;
	public static MUserEvent globalUserEvent;

	public String event_type;
	public String event_type_raw;
	public String action_name;
	public String action_name_raw;
	public String action_tile;
	public String action_tile_raw;
	public String event_tag;
	public String event_tag_raw;
	public String sender_name;
	public String sender_name_raw;
	public String superview_name;
	public String superview_name_raw;
	public String target_name;
	public String target_name_raw;
	public long timestamp;
}
