package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's share request and response (not served).
 */
public class SendMessageToWX {

	public static final int TYPE = 2;

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
	}
}
