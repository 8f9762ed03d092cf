package com.melnevo.miguqingongsdk.network.http.task;

/**
 * Stand-in for the activation ("QinGong") SDK's result listener, which is not served.
 */
public interface OnActivateAppListener {
	void onSuccess();

	void onHasActivated();

	void onError(String message);

	void onCancel();
}
