package com.ixnodor.agent.app.mobile.g2;

/**
 * Stand-in for the monitoring agent's HTTP transaction state (outside code, not served): what one
 * HTTP call reported.
 */
public class TransactionState {

	public long startTimeMicro;
	public String IXNODOR_REQUEST_INFO;
	private String url;
	private String httpMethod;
	private String requestTrace;
	private String requestID;
	private String httpBody;
	private int statusCode;
	private int errorCode;
	private TransactionData transactionData;

	public static class TransactionData {
		private long bytesReceived;
		private long bytesSent;
		private double time;
		private long timestamp;

		public long getBytesReceived() {
			return bytesReceived;
		}

		public long getBytesSent() {
			return bytesSent;
		}

		public double getTime() {
			return time;
		}

		public long getTimestamp() {
			return timestamp;
		}
	}

	public String getUrl() {
		return url;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public String getRequestTrace() {
		return requestTrace;
	}

	public String getRequestID() {
		return requestID;
	}

	public String getHttpBody() {
		return httpBody;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public TransactionData getTransactionData() {
		return transactionData;
	}
}
