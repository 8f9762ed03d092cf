/*
 * Sets up the shared Universal Image Loader instance once, when the application process starts, so
 * later image loads in the app reuse one disk cache, one memory cache and one downloader.
 */
package com.valvalix.gameplugin;

import android.app.Application;

import cn.emagsoftware.ui.imageloader.ExtraSourceImageDownloader;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class GamePluginApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
        // Disk-cache file names are MD5 hashes of the image URI, and the disk cache is capped at
        // 10*1024*1024 = 10,485,760 bytes. LIFO order runs the most recently queued load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO) 
                .diskCacheSize(10*1024*1024)
                .memoryCacheSizePercentage(12)
                .imageDownloader(new ExtraSourceImageDownloader(this))
                .build();
        ImageLoader.getInstance().init(config);
	}

}
