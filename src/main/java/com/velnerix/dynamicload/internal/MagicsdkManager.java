package com.velnerix.dynamicload.internal;

import android.content.Context;

/**
 * Looks up classes in the host. The app is its own host, so the host's classes are the app's own.
 */
public class MagicsdkManager {

	private static MagicsdkManager sInstance;
	private final ClassLoader mHostClassLoader;

	private MagicsdkManager(Context context) {
		mHostClassLoader = context.getApplicationContext() != null ? context.getApplicationContext().getClassLoader()
				: context.getClassLoader();
	}

	public static synchronized MagicsdkManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MagicsdkManager(context);
		}
		return sInstance;
	}

	/**
	 * Returns null when the host holds no such class.
	 */
	public Class<?> getClassByNameFromHost(String className) {
		try {
			return Class.forName(className, false, mHostClassLoader);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
