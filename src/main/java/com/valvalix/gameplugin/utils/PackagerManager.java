package com.valvalix.gameplugin.utils;

import android.content.Context;

import com.selnomex.util.AndroidUtils;
import com.selnomex.util.Utility;

/**
 * Installed-package checks, opening and installing of the plug-in's games; the app's own
 * Utility/AndroidUtils do the work.
 */
public class PackagerManager {

	public static boolean isPackageInstalled(Context context, String packageName) {
		return packageName != null && Utility.isApkInstalled(context, packageName);
	}

	public static void openApp(Context context, String packageName) {
		AndroidUtils.openApp(context, packageName);
	}

	public static void install(Context context, String apkPath) {
		AndroidUtils.installUpdateApp(context, apkPath);
	}
}
