package com.ixnodor.agent.app.socket;

import java.util.LinkedList;

/**
 * Stand-in for the monitoring agent's action-recording socket (outside code, not served). The
 * recording server can't be had, so records wait in a bounded in-memory queue.
 */
public class SocketClient {

	private static final int MAX_QUEUED = 50;
	private static SocketClient sInstance;
	private final LinkedList<String> queue = new LinkedList<String>();

	public static synchronized SocketClient getInstance() {
		if (sInstance == null) {
			sInstance = new SocketClient();
		}
		return sInstance;
	}

	public synchronized void addListData(String data) {
		queue.add(data);
		while (queue.size() > MAX_QUEUED) {
			queue.removeFirst();
		}
	}
}
