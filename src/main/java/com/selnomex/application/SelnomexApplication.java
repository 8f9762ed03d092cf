package com.selnomex.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.selnomex.base.UserCenter;
import com.selnomex.crash.CrashHandler;

/**
 * The app's Application: keeps the app context for the static helpers, sets up the image loader
 * and restores the saved login.
 */
public class SelnomexApplication extends Application {

	private static Context sAppContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sAppContext = getApplicationContext();
		CrashHandler.getInstance().init(sAppContext);
		// Same configuration as GamePluginApplication: 10 MB disk cache, 12% of memory, newest
		// requests first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheSize(10 * 1024 * 1024)
				.memoryCacheSizePercentage(12)
				.build();
		ImageLoader.getInstance().init(config);
		// Refreshes the token or logs in again with the saved account.
		UserCenter.startup(this);
	}

	public static Context getAppContext() {
		return sAppContext;
	}

	public static String getLocaPackageName() {
		return sAppContext.getPackageName();
	}

	public static void moveTaskToFront(int taskId) {
		ActivityManager am = (ActivityManager) sAppContext.getSystemService(Context.ACTIVITY_SERVICE);
		am.moveTaskToFront(taskId, 0);
	}

	/**
	 * Leak watching is not part of this build.
	 */
	public static void addFragment2RefWatcher(Fragment fragment) {
	}
}
