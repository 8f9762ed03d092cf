package com.ixnodor.agent.app.mobile.events;

/**
 * Stand-in for the monitoring agent's method-interaction event (outside code, not served); see EventBase for its JSON.
 */
public class MInteractionEvent extends EventBase {
	public long startTimeMilli;
	public long durationTimeMilli;
	public String className;
	public String methodName;
	public String threadID;
	public String threadName;
	public int threadType;
	public String eventType;
}
