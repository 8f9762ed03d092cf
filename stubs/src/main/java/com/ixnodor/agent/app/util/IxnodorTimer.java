package com.ixnodor.agent.app.util;

/**
 * Stand-in for the monitoring agent's clock (outside code, not served). The agent's time server
 * can't be had, so syncing takes the device clock as the agent's time (offset 0).
 */
public class IxnodorTimer {

	private static volatile boolean synced = false;
	private static volatile long offsetMilli = 0;

	public static long getIxnodorTimeMilli() {
		return System.currentTimeMillis() + offsetMilli;
	}

	public static boolean isSynecd() {
		return synced;
	}

	public static void synceIxnodorTime() {
		offsetMilli = 0;
		synced = true;
	}
}
