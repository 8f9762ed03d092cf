package com.velnerix.dynamicload;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.support.v4.app.FragmentActivity;

import com.velnerix.dynamicload.internal.WXIntent;

/**
 * Base of the plug-in screens that host fragments. The app runs on its own, so {@code that} is the
 * activity itself and plug-in intents start or bind the named class inside the running app.
 */
public class BasePluginFragmentActivity extends FragmentActivity {

	protected FragmentActivity that = this;

	public int startPluginActivity(WXIntent intent) {
		return startPluginActivityForResult(intent, -1);
	}

	public int startPluginActivityForResult(WXIntent intent, int requestCode) {
		try {
			startActivityForResult(intent.toHostIntent(this), requestCode);
		} catch (ActivityNotFoundException e) {
			return BasePluginActivity.START_RESULT_NO_CLASS;
		}
		return BasePluginActivity.START_RESULT_SUCCESS;
	}

	public ComponentName startPluginService(WXIntent intent) {
		return startService(intent.toHostIntent(this));
	}

	public boolean bindPluginService(WXIntent intent, ServiceConnection conn, int flags) {
		return bindService(intent.toHostIntent(this), conn, flags);
	}

	public void unBindPluginService(WXIntent intent, ServiceConnection conn) {
		unbindService(conn);
	}
}
