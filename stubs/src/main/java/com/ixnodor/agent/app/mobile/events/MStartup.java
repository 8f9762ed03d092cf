package com.ixnodor.agent.app.mobile.events;

/**
 * Stand-in for the monitoring agent's startup-time event (outside code, not served); see EventBase for its JSON.
 */
public class MStartup extends EventBase {
	public long startMilli;
	public long endMilli;
	public long durationMicro;
}
