package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig, which is not served: keeps the channel.
 */
public class AnalyticsConfig {

	private static String sChannel;

	public static void setChannel(String channel) {
		sChannel = channel;
	}

	static String getChannel() {
		return sChannel;
	}
}
