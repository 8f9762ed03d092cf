/*
 * Downloads one APK from a URL given in the start intent on a background thread, shows progress in
 * a notification, and on completion shows an install notification and starts installation.
 * startSelnomexUpdateService packs url, path, a random notification id and the forced-update flag
 * into a plugin intent. onStartCommand reads them into fields, prepares the NotificationManager
 * and builder, and hands path and url to a new DownloadRunnable. The runnable writes the file and
 * reports the end or a failure to mHandler, which updates the notification.
 */
package com.selnomex.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.ixnodor.agent.app.mobile.g2.HttpInjector;
import com.zendarel.yiyue.R;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.FileTool;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.BasePluginService;
import com.velnerix.dynamicload.internal.WXIntent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SelnomexUpdateService extends BasePluginService {

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAILED = 3;
	private String url;
	private boolean isFocibleUpdate;
	private String path;
	private NotificationManager nm;
	private NotificationCompat.Builder builder;
	private int id;
	/**
	 * Checked after each written chunk; once true the copy loop ends without posting DOWN_OVER.
	 */
	private boolean interceptFlag = false;

	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			// Each message carries the DownloadRunnable that sent it, so the handler uses that
			// run's notification id, builder, path and URL rather than the service fields.
			DownloadRunnable task = (DownloadRunnable) msg.obj;
			switch (msg.what) {
				case DOWN_OVER:
					nm.cancel(task.notifyId);
					// The progress notification is cancelled, then reposted under the same id; the
					// APK path is path plus the URL's file name with "/" removed, so path has to
					// end with a separator to name the file DownloadRunnable wrote.
					showIntentApkNotify(task.mBuilder, nm, task.notifyId, task.path + FileTool.getFileNameFromUrl(task.apkUrl).replace("/", ""), FileTool.getFileNameFromUrl(task.apkUrl).replace("/", ""));
					AndroidUtils.installUpdateApp(that,task.path + FileTool.getFileNameFromUrl(task.apkUrl).replace("/", ""));
					break;
			case DOWN_FAILED:
				nm.cancel(task.notifyId);
				showIDownloadErrorNotify(task.mBuilder, nm, task.notifyId, FileTool.getFileNameFromUrl(task.apkUrl).replace("/", ""));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public static void startSelnomexUpdateService(Context context,String url,String path, boolean isFocibleUpdate) {
		// The context must be a BasePluginFragmentActivity, since the service is started through
		// its startPluginService; any other context fails the cast.
		BasePluginFragmentActivity aty = (BasePluginFragmentActivity)context;
		WXIntent wxIntent = new WXIntent("com.velnerix.selnomex", SelnomexUpdateService.class);
		wxIntent.putExtra("url", url);
		wxIntent.putExtra("path",path);
		// Random notification id from 0 to 1023.
		wxIntent.putExtra("id", (int)(Math.random()*1024));
		wxIntent.putExtra("isFocibleUpdate", isFocibleUpdate);
		aty.startPluginService(wxIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent returns START_REDELIVER_INTENT without starting a download.
		if(intent == null){
			return START_REDELIVER_INTENT;
		}
		
		// Each start overwrites these fields; DownloadRunnable copies id and builder in its
		// constructor, so an earlier run keeps its own notification.
		url = intent.getStringExtra("url");
		path = intent.getStringExtra("path");
		id = intent.getIntExtra("id",-1);
		isFocibleUpdate = intent.getBooleanExtra("isFocibleUpdate", false);
		
		nm = (NotificationManager) that
				.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(that).setContentTitle(FileTool.getFileNameFromUrl(url).replace("/", ""))
				.setSmallIcon(R.drawable.logo);
		new Thread(new DownloadRunnable(path,url)).start();
		return super.onStartCommand(intent, flags, startId);
	}
	class DownloadRunnable implements Runnable {
		private String path;
		private String apkUrl;
		private int notifyId;
		private NotificationCompat.Builder mBuilder;
		public DownloadRunnable(String apkPath,String url) {
			this.path = apkPath;
			this.apkUrl = url;
			this.notifyId = id;
			this.mBuilder = builder;
		}

		@Override
		public void run() {
			try {
				URL url = new URL(apkUrl);
				// getContentLength on this connection gives the total used for the percentage.
				HttpURLConnection conn = (HttpURLConnection) HttpInjector.openConnection(url);
				conn.connect();
				int length = conn.getContentLength();
				InputStream ins = conn.getInputStream();
				try {
					File file = new File(path);
					// mkdir creates only the last directory level, so the parent of path has to
					// exist.
					if (!file.exists()) {
						file.mkdir();
					}
					String apkFile = FileTool.getFileNameFromUrl(apkUrl).replace("/",
							"");
					File ApkFile = new File(file, apkFile);
					FileOutputStream outStream = new FileOutputStream(ApkFile);
					try {
						int count = 0;
						// Reads in 20 KiB chunks and refreshes the notification after every read;
						// e.g. 250,000 of 1,000,000 bytes gives (250000 / 1000000) * 100 = 25.
						byte buf[] = new byte[20 * 1024];
						do {
							int numread = ins.read(buf);
							count += numread;
							int progress = (int) (((float) count / length) * 100);
							// 更新进度
							// 当前进度
							mBuilder.setProgress(100, progress, false);
							nm.notify(notifyId, mBuilder.build());
							// A read of 0 or less is taken as the end of the stream: DOWN_OVER is
							// posted and the loop ends.
							if (numread <= 0) {
								mHandler.obtainMessage(DOWN_OVER, this).sendToTarget();
								break;
							}
							outStream.write(buf, 0, numread);
						} while (!interceptFlag);
					} finally {
						outStream.close();
					}
				} finally {
					ins.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while connecting, reading or writing posts DOWN_FAILED with this
				// runnable.
				mHandler.obtainMessage(DOWN_FAILED, this).sendToTarget();
			}
		}
	}
	
	/**
	 * 完成通知栏显示
	 * 
	 * @param mBuilder
	 * @param mNotificationManager
	 * @param notifyId
	 * @param apk_path
	 * @param apkName
	 */
	@SuppressWarnings("deprecation")
	public void showIntentApkNotify(NotificationCompat.Builder mBuilder,
			NotificationManager mNotificationManager, int notifyId,
			String apk_path, String apkName) {
		// A tap opens the installer view for apk_path, and auto-cancel removes the notification.
		mBuilder.setAutoCancel(true)
				// 点击后让通知将消失
				.setContentTitle(apkName + "下载完成").setContentText("点击安装")
				.setTicker("下载完成！");

		Intent apkIntent = new Intent();
		apkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		apkIntent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(apk_path));
		apkIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		PendingIntent contextIntent = PendingIntent.getActivity(that, 0,
				apkIntent, 0);
		mBuilder.setContentIntent(contextIntent);
		mNotificationManager.notify(notifyId, mBuilder.build());
	}
	
	/**
	 * 下载失败通知栏显示
	 * 
	 * @param mBuilder
	 * @param mNotificationManager
	 * @param notifyId
	 * @param apkName
	 */
	public void showIDownloadErrorNotify(NotificationCompat.Builder mBuilder,
			NotificationManager mNotificationManager, int notifyId,
			String apkName) {
		// Shows the failure under notifyId, with no tap action.
		mBuilder.setAutoCancel(true)
				// 点击后让通知将消失
				.setContentTitle(apkName + "下载失败").setContentText("下载失败")
				.setTicker("下载失败！");
		mNotificationManager.notify(notifyId, mBuilder.build());
	}
}
