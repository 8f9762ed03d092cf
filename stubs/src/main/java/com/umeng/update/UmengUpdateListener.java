package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's listener interface, which is not served.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
