package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's result listener (not served).
 */
public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
