/*
 * Downloads a launch-ad image in the background and records where it was saved. A caller starts
 * the service with a LaunchAds extra. onHandleIntent builds a file name from the ad and downloads
 * into the app's private ads directory. The listener then writes the ad, now holding its local
 * path, into preferences under ads_config.
 */
package com.selnomex.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.selnomex.application.SelnomexApplication;
import com.selnomex.bean.LaunchAds;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnDownloadListener;
import com.selnomex.util.PrefrenceUtil;
import com.velnerix.dynamicload.BasePluginFragmentActivity;

import java.io.File;

public class DownloadSplashImageService extends IntentService {
	
	
	public static final String ACTION = "DOWNLOAD_WELCOM_IMAGE";
	
	/**
	 * Set by the first handled intent and cleared only in onDestroy, so later intents that reach
	 * this instance before it is destroyed are dropped.
	 */
	private volatile boolean isAlive = false;
	
	public DownloadSplashImageService(){
		super("DownloadSplashImageService");
	}

	public DownloadSplashImageService(String name) {
		super(name);
	}
	
    @Override
    public void onCreate() {
        super.onCreate();
        
    }
    
    /**
     * 启动下载图片任务
     * @param context  这个只能用BasePluginFragmentActivity
     */
    public static void startDownloadSplashImageService(Context context,LaunchAds launchAds){
    	// context must be a BasePluginFragmentActivity, otherwise this cast throws
    	// ClassCastException.
    	BasePluginFragmentActivity aty = (BasePluginFragmentActivity)context;
    	Intent wxIntent = new Intent(ACTION);
        // Limits the implicit ACTION intent to this app's package.
        wxIntent.setPackage(context.getPackageName());
        wxIntent.putExtra("LAUNCHADS", launchAds);
        aty.startService(wxIntent);
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if(!isAlive){
			isAlive = true;
		}else{
			return;
		}
		
		String action = intent.getAction();
		if(action.equals(ACTION)){
			//下载图片
			LaunchAds launchAds = (LaunchAds) intent.getSerializableExtra("LAUNCHADS"); 
			if(launchAds != null){
				// For example, ad id 7 and image "a.png" hash "7a.png" and append ".png"; hashCode
				// can be negative, so the name may start with a minus sign.
				String fileName = (launchAds.ad_id.toString() + launchAds.image).hashCode() + getFileNameExt(launchAds.image);
				File adsfileDir = SelnomexApplication.getAppContext().getDir("ads", 0);
				
				HttpManager.download("get", launchAds.image, null, new DownloadWelcomImageFileListener(launchAds),
						adsfileDir.getPath(), fileName);
			}
		}
	}
	
	/**
	 * imagePath1 = http://.....png  
	 * return .png
	 */
	private String getFileNameExt(String imagePath1){
		int position = imagePath1.lastIndexOf(".");
		// With no dot the extension defaults to ".jpg"; otherwise everything from the last dot
		// onward is kept.
		return position<0?".jpg":imagePath1.substring(position, imagePath1.length());
	}
	
	
	/**
	 * 下载欢迎页图片 回调
	 *
	 */
	class DownloadWelcomImageFileListener implements OnDownloadListener{
		private LaunchAds launchAds = null;
		public DownloadWelcomImageFileListener(LaunchAds launchAds) {
			this.launchAds = launchAds;
		}
		@Override
		public void onSuccess(File result) {
			launchAds.adsInLocalFullPath = result.getPath();
			PrefrenceUtil.saveObject(SelnomexApplication.getAppContext(), "ads_config", "ads", launchAds);
		}

		@Override
		public void onfailure() {
			// Nothing is saved on failure, so any ad config stored earlier stays as it was.
			;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isAlive = false;
	}
}
