package com.velnerix.dynamicload.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Intent naming a plug-in package and a class inside it. The app runs on its own, so the class is
 * resolved inside the running app when the intent is started (see {@link #toHostIntent(Context)}).
 */
public class WXIntent extends Intent {

	public WXIntent(String pluginPackage, Class<?> clazz) {
		super();
		setClassName(pluginPackage, clazz.getName());
	}

	/**
	 * Keeps component, action, data, flags and extras of the given intent.
	 */
	public WXIntent(Intent intent) {
		super(intent);
	}

	public void setPluginPackage(String pluginPackage) {
		if (getComponent() != null) {
			setClassName(pluginPackage, getComponent().getClassName());
		}
	}

	/**
	 * The component moved into the running app's package, whatever plug-in package was named.
	 */
	public Intent toHostIntent(Context context) {
		Intent intent = new Intent(this);
		if (getComponent() != null) {
			intent.setComponent(new ComponentName(context.getPackageName(), getComponent().getClassName()));
		}
		return intent;
	}
}
