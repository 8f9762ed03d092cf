package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's response base (not served).
 */
public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String transaction;
}
