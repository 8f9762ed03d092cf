package com.ixnodor.agent.app.mobile.db;

/**
 * Stand-in for the monitoring agent's row of the events table (outside code, not served).
 */
public class MEvent {

	private long _id;
	private String event;
	private String type;
	private long timestamp;

	public long get_id() {
		return _id;
	}

	public void set_id(long id) {
		_id = id;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
