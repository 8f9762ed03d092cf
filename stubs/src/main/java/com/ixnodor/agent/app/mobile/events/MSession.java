package com.ixnodor.agent.app.mobile.events;

/**
 * Stand-in for the monitoring agent's session event (outside code, not served); see EventBase for its JSON.
 */
public class MSession extends EventBase {
	public int is_setup;
	public long startMilli;
	public long startMicro;
	public long endMilli;
	public long endMicro;
	public long durationMicro;
}
