package com.ixnodor.agent.app.mobile.events;

/**
 * Stand-in for the monitoring agent's socket event (outside code, not served); see EventBase for its JSON.
 */
public class MSocketEvent extends EventBase {
	public String sockID;
	/** 1 connecting, 2 sending, 3 receiving, 4 disconnected */
	public String socketStatus;
	public String className;
	public String methodName;
	public String clientIP;
	public int clientPort;
	public String serverIP;
	public int serverPort;
	public long startConnectTimeMilli;
	public long endConnectTimeMilli;
	public float mDNSTimeMilli;
	public float mConnectDurationTimeMilli;
	public long sendStartTimeMilli;
	public long sendDataNum;
	public float sendDataTimeMilli;
	public long sendDataTotalNum;
	public float sendDataTotalTimeMilli;
	public long recStartTimeMilli;
	public long recDataNum;
	public float recDataTimeMilli;
	public long recDataTotalNum;
	public float recDataTotalTimeMilli;
	public int errorCode;
	public String exceptionInfo;

	private static final String[] COMMON = { "sockID", "socketStatus", "className", "methodName", "clientIP",
			"clientPort", "serverIP", "serverPort", "errorCode", "exceptionInfo" };

	private String withCommon(String... extra) {
		String[] names = new String[COMMON.length + extra.length];
		System.arraycopy(COMMON, 0, names, 0, COMMON.length);
		System.arraycopy(extra, 0, names, COMMON.length, extra.length);
		return toJson(names);
	}

	public String toStringConnecting() {
		return withCommon("startConnectTimeMilli", "mDNSTimeMilli", "mConnectDurationTimeMilli");
	}

	public String toStringSendData() {
		return withCommon("sendStartTimeMilli", "sendDataNum", "sendDataTimeMilli", "sendDataTotalNum",
				"sendDataTotalTimeMilli");
	}

	public String toStringReceData() {
		return withCommon("recStartTimeMilli", "recDataNum", "recDataTimeMilli", "recDataTotalNum",
				"recDataTotalTimeMilli");
	}

	public String toStringDisconnected() {
		return withCommon("endConnectTimeMilli", "sendDataTotalNum", "sendDataTotalTimeMilli", "recDataTotalNum",
				"recDataTotalTimeMilli");
	}
}
