package com.ixnodor.agent.app.mobile.g2;

/**
 * Stand-in for the monitoring agent's method trace (outside code, not served): one timed method
 * call on one thread.
 */
public class Ixnodor_trace {
	public long enterTimeMilli;
	public long exitTimeMilli;
	public int threadType;
	public long threadId;
	public String threadName;
	public String className;
	public String methodName;
	public String eventType;
}
