package com.velnerix.dynamicload;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import com.velnerix.dynamicload.internal.WXIntent;

/**
 * Base of the plug-in screens. The app runs on its own, so {@code that} is the activity itself and
 * plug-in intents start the named class inside the running app.
 */
public class BasePluginActivity extends Activity {

	public static final int START_RESULT_SUCCESS = 0;
	public static final int START_RESULT_NO_CLASS = 2;

	protected Activity that = this;

	public int startPluginActivity(WXIntent intent) {
		return startPluginActivityForResult(intent, -1);
	}

	public int startPluginActivityForResult(WXIntent intent, int requestCode) {
		try {
			startActivityForResult(intent.toHostIntent(this), requestCode);
		} catch (ActivityNotFoundException e) {
			return START_RESULT_NO_CLASS;
		}
		return START_RESULT_SUCCESS;
	}
}
