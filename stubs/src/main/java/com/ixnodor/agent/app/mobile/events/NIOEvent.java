package com.ixnodor.agent.app.mobile.events;

import java.net.SocketAddress;

/**
 * Stand-in for the monitoring agent's NIO channel totals (outside code, not served); see EventBase for its JSON.
 */
public class NIOEvent extends EventBase {
	public boolean needConnect;
	public String socketID = "";
	public SocketAddress address;
	public long sendDataTotalNum;
	public float sendDataTotalTimeMilli;
	public long recDataTotalNum;
	public float recDataTotalTimeMilli;
}
