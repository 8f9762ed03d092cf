package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's callback interface (not served).
 */
public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
