package com.velnerix.dynamicload;

import android.app.Service;

/**
 * Base of the plug-in services. The app runs on its own, so {@code that} is the service itself.
 */
public abstract class BasePluginService extends Service {

	protected Service that = this;
}
