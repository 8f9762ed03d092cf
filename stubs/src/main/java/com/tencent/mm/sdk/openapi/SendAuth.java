package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's sign-in request and response (not served).
 */
public class SendAuth {

	public static final int TYPE = 1;

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		public String state;
		/** the sign-in code */
		public String token;
		public String userName;
		public long expireDate;
	}
}
