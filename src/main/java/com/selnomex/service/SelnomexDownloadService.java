/*
 * Runs game downloads for bound clients through DownloadManager and turns its callbacks into
 * DownloadEvent posts on EventBus. A client binds, gets DownloadBinder, and starts, pauses or
 * cancels by download id. A start with no known task first fetches the real URL from GameEngine,
 * then starts the manager with a listener built for that request. Every listener callback goes
 * through notifyDownloadState, which keeps mDownloadMap (last reported percent per id, or -1 once
 * cancelled) and posts only while startEvent has switched events on. The static instance lets
 * stop() pause everything and end the service from outside.
 */
package com.selnomex.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.ArrayMap;

import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.Request;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.download.network.MyDownloadListener;
import com.selnomex.bean.GameDownUrlResponse;
import com.selnomex.bean.event.DownloadEvent;
import com.selnomex.bean.event.base.DownloadStartEvent;
import com.selnomex.constant.Globals;
import com.selnomex.engine.GameEngine;
import com.selnomex.enums.DownloadState;
import com.selnomex.network.OnRequestListener;
import com.selnomex.util.DownloadUtils;
import com.selnomex.util.LogTools;
import com.selnomex.util.StringUtils;
import com.selnomex.util.Utility;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.BasePluginService;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelnomexDownloadService extends BasePluginService {

	private static final String TAG = "SelnomexDownloadService";
	/**
	 * The binder returned to every caller of onBind; its methods delegate to the service's private
	 * do* methods.
	 */
	private DownloadBinder mDownloadBinder = new DownloadBinder();

	/**
	 * Set in onCreate and cleared in onDestroy; listeners, DownloadManager.Default calls and the
	 * static stop() all go through it.
	 */
	private static SelnomexDownloadService that;

	// 当前各游戏项的下载状态Map
	private ArrayMap<String, Integer> mDownloadMap;

	// 监听是否开启 和 是否第一次事件通知
	private boolean eventOn = false;
	/**
	 * Set by startEvent and cleared by the first post, it lets one DOWNLOADING event through even
	 * when its percent equals the stored one.
	 */
	private boolean fristEvent = false;

	@Override
	public void onCreate() {
		LogTools.e(TAG, "onCreate");
		super.onCreate();
		// Must be set before the DownloadManager calls below, which take it as context.
		that = this;

		// 设置下载地址
		DownloadManager.Default(that).setStoragePath(Globals.GAMEAPK_PATH);
		// 初始化游戏项下载状态Map
		mDownloadMap = new ArrayMap<>();

		// 事件通知注册
		EventBus.getDefault().register(this);

		//判断所有任务，恢复运行中的任务注册listener
		List<DownloadTaskInfo> taskInfos =DownloadManager.Default(that).queryAllDownloadTasks();
		// Tasks still running when the service is created get a fresh listener; dlUri is passed as
		// the real URL, so a task with an empty dlUri falls back to the lookup branch of
		// doStartDownload.
		for(DownloadTaskInfo info:taskInfos){
			if(info!=null&&info.isRunning()){
				doStartDownload(DownloadUtils.getRequest(info),info.dlUri);
			}
		}
	}

	@Override
	public IBinder onBind(Intent paramIntent) {
		LogTools.e(TAG, "onBind");
		return this.mDownloadBinder;
	}

	@Override
	public void onDestroy() {
		LogTools.e(TAG, "onDestroy");
		// 销毁时暂停所有的下载项
		stopDownload();
		// Cleared only after stopDownload, which needs it for DownloadManager.Default.
		that = null;
		// 取消下载时的事件通注册
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * If the manager knows the id, its stored progress is reset to 0 (which also lifts a -1 cancel
	 * mark) and a new listener is attached; unknown ids are ignored.
	 */
	@Subscribe
	public void onEventDownload(DownloadStartEvent event) {
		DownloadTaskInfo info=DownloadManager.Default(that).queryDownloadTaskByDownloadId(event.downloadId);
		if(info!=null){
			mDownloadMap.put(event.downloadId, 0);
			// 为已开始的下载项重新注册Listener
			MyDownloadListener myDownloadListener = getDownloadListener(DownloadUtils.getRequest(info));
			DownloadManager.Default(that).addListener(event.downloadId,myDownloadListener);
			LogTools.e(TAG, "addListener->" + event.downloadId);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogTools.e(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	// ===========================================================
	// DownloadBinder类
	// ===========================================================
	class DownloadBinder extends Binder implements DownloadInterface {

		public DownloadBinder() {
		}

		/**
		 * 开始下载功能
		 *
		 * @param req
		 *            下载的RequestBean
		 */
		@Override
		public void startDownload(Request req) {
			// Passing null makes doStartDownload reuse an existing task's URI or fetch the URL
			// remotely.
			doStartDownload(req, null);
		}

		/**
		 * 暂停下载功能
		 *
		 * @param downloadId
		 *            下载项的下载ID
		 */
		@Override
		public void pauseDownload(String downloadId) {
			doPauseDownload(downloadId);
		}

		/**
		 * 取消下载功能
		 *
		 * @param downloadId
		 *            下载项的下载ID
		 */
		@Override
		public void cancelDownload(String downloadId) {
			doCancelDownload(downloadId);
		}

		// ===========================================================
		// 禁止事件通知
		// ===========================================================
		@Override
		public void stopEvent() {
			LogTools.e(TAG, "stopEvent");
			// mDownloadMap keeps being updated while events are off; only the EventBus posts stop.
			eventOn = false;
		}

		// ===========================================================
		// 开启事件通知
		// ===========================================================
		@Override
		public void startEvent() {
			LogTools.e(TAG, "startEvent");
			// The next DOWNLOADING update is posted even if its percent is unchanged, so a newly
			// listening client gets a current value at once.
			fristEvent = true;
			eventOn = true;
		}

	}

	/** 进度 */
	private int getDownloadProgress(String downloadId) {
		DownloadTaskInfo downloadTaskInfo = DownloadManager.Default(that).queryDownloadTaskByDownloadId(downloadId);
		if (downloadTaskInfo != null && downloadTaskInfo.dlTotalBytes != 0) {
			return Utility.getProgress(downloadTaskInfo.dlCurrentBytes, downloadTaskInfo.dlTotalBytes);
		} else {
			return 0;
		}
	}

	/** 当前进度 */
	private int getCurProgress(String downloadId) {
		// Returns the last percent stored by notifyDownloadState, or 0 if none; after a cancel
		// this is -1.
		Integer curProgress = mDownloadMap.get(downloadId);
		return curProgress == null ? 0 : curProgress;
	}

	/**
	 * 开始下载
	 *
	 * @param req Request
	 * @param realUrl 真实下载地址
	 */
	private void doStartDownload(Request req, String realUrl) {
		// Empty realUrl means a start from the binder or from onCreate. An existing task restarts
		// with its stored URI. An unknown id has its map entry dropped, which clears any -1 cancel
		// mark so WAITING is not suppressed; it then waits for getDownloadUrl, which calls back
		// here with the URL.
		if(StringUtils.isEmpty(realUrl)){
			//判断下载是不是存在
			DownloadTaskInfo taskInfo=
					DownloadManager.Default(that).queryDownloadTaskByDownloadId(req.rqDownloadId);
			if(taskInfo==null){
				mDownloadMap.remove(req.rqDownloadId);
				notifyDownloadState(req.rqDownloadId, DownloadState.WAITING, 0, "");
				getDownloadUrl(req);
				return;
			}else{
				req.rqUrl = taskInfo.dlUri;
			}
		}else {
			req.rqUrl = realUrl;
		}

		// Each start builds a new listener bound to this req, so its callbacks report under
		// req.rqDownloadId.
		MyDownloadListener myDownloadListener = getDownloadListener(req);
		DownloadManager.Default(that).start(req, myDownloadListener);
		// Resets stored progress to 0, which also clears a -1 mark left by an earlier cancel of
		// the same id.
		mDownloadMap.put(req.rqDownloadId, 0);
		LogTools.e(TAG, "doStartDownload");
	}

	/**
	 * 暂停
	 *
	 * @param downloadId
	 */
	private void doPauseDownload(String downloadId) {
		LogTools.e(TAG, "doPauseDownload");
		// Only tells the manager to stop; PAUSING is reported later through the listener's onStop.
		DownloadManager.Default(that).stop(downloadId);
	}

	/**
	 * 取消
	 *
	 * @param downloadId
	 */
	private void doCancelDownload(String downloadId) {
		LogTools.e(TAG, "doCancelDownload");
		DownloadManager.Default(that).cancel(downloadId);
		// CANCEL is reported here rather than in onCancel; notifyDownloadState stores -1 for the
		// id, so later states for it are not posted until a new start resets the entry.
		notifyDownloadState(downloadId, DownloadState.CANCEL, 0, "");
	}

	/**
	 * 获取远程下载地址
	 *
	 * @param req
	 */
	private void getDownloadUrl(final Request req) {
		// Asynchronous; the listener runs when GameEngine answers.
		GameEngine.getDownloadUrl(req.rqDownloadId, new OnRequestListener() {
			@Override
			public void loadDataSuccess(Object obj) {
				// Any response that is not a GameDownUrlResponse with non-null data and a
				// non-empty url counts as a failure and goes through loadDataError.
				boolean isError = true;
				if (obj instanceof GameDownUrlResponse) {
					GameDownUrlResponse.GameDownUrlData data = ((GameDownUrlResponse) obj).data;
					if (data != null) {
						String url = data.url;
						String download_id = data.download_id;
						LogTools.e(TAG, "getDownloadUrl-url->" + url);
						if (!StringUtils.isEmpty(url)) {
							isError = false;
							// The server's download_id is kept in rqExtralValue3 so onFinish can
							// report completion with it.
							req.rqExtralValue3 = download_id;
							doStartDownload(req, url);
						}
					}
				}

				if (isError) {
					loadDataError(null);
				}
			}

			@Override
			public void loadDataError(Throwable error) {
				notifyDownloadState(req.rqDownloadId, DownloadState.ERROR_UNKNOWN_EXCEPTION, 0, getString(R.string._download_error_unknown_exception));
			}
		});
		LogTools.e(TAG, "getDownloadUrl");
	}

	/**
	 * 获取下载监听
	 *
	 * @param req
	 * @return
	 */
	@NonNull
	private MyDownloadListener getDownloadListener(final Request req) {
		// Callbacks other than onProgress and onFinish carry no percent, so they report the last
		// stored one.
		return new MyDownloadListener(getClass().getName()) {

			@Override
			public void onRunning() {
				LogTools.e(TAG, "onRunning - DownloadId->" + req.rqDownloadId);
				notifyDownloadState(req.rqDownloadId, DownloadState.START, getCurProgress(req.rqDownloadId), "");
			}

			@Override
			public void onPending() {
				LogTools.e(TAG, "onPending - DownloadId->" + req.rqDownloadId);
				notifyDownloadState(req.rqDownloadId, DownloadState.WAITING, getCurProgress(req.rqDownloadId), "");
			}

			@Override
			public void onProgress(long sofaBytes, long totalBytes) {
				// notifyDownloadState drops this when it equals the stored percent, unless the
				// first event after startEvent is still pending.
				notifyDownloadState(req.rqDownloadId, DownloadState.DOWNLOADING, Utility.getProgress(sofaBytes, totalBytes), "");
			}

			@Override
			public void onStop() {
				LogTools.e(TAG, "onStop - DownloadId->" + req.rqDownloadId);
				notifyDownloadState(req.rqDownloadId, DownloadState.PAUSING, getCurProgress(req.rqDownloadId), "");
			}

			@Override
			public void onError(int errorType) {
				String errorMsg;
				DownloadState downloadState;
				// Manager error codes map to states and messages: 498 insufficient space, 499 no
				// network, 496 network failed, 497 SD card unavailable; any other code is reported
				// as unknown exception.
				switch (errorType) {
					case 498:
						errorMsg = getString(R.string._download_error_insufficient_space);
						downloadState = DownloadState.ERROR_INSUFFICIENT_SPACE;
						break;
					case 499:
						errorMsg = getString(R.string._download_error_no_network);
						downloadState = DownloadState.ERROR_NO_NETWORK;
						break;
					case 496:
						errorMsg = getString(R.string._download_error_network_failed);
						downloadState = DownloadState.ERROR_NETWORK_FAILED;
						break;
					case 497:
						errorMsg = getString(R.string._download_error_sdcard_unavailable);
						downloadState = DownloadState.ERROR_SDCARD_UNAVAILABLE;
						break;
					default:
						errorMsg = getString(R.string._download_error_unknown_exception);
						downloadState = DownloadState.ERROR_UNKNOWN_EXCEPTION;
						break;
				}

				notifyDownloadState(req.rqDownloadId, downloadState, getCurProgress(req.rqDownloadId), errorMsg);
				LogTools.e(TAG, "onError - DownloadId->" + req.rqDownloadId + "\tstate->" + downloadState);
				MgAgent.onEvent(that,"DownloadError", req.rqDownloadId, 1);
			}

			@Override
			public void onCancel(String downloadId) {
				// Logs only; the CANCEL state is posted by doCancelDownload.
				LogTools.e(TAG, "onCancel - DownloadId->" + req.rqDownloadId);
			}

			@Override
			public void onFinish(String dlDestination) {
				// A destination ending in ".apk" (case ignored) is accepted as is; otherwise the
				// file is renamed through DownloadUtils, and only a failed rename reports an error
				// and skips the completion report.
				if (!dlDestination.toLowerCase(Locale.getDefault()).endsWith(".apk")
						&& !DownloadUtils.renameGameFileName(SelnomexDownloadService.this, req.rqDownloadId, dlDestination, req.rqVersion)) {
					notifyDownloadState(req.rqDownloadId, DownloadState.ERROR_UNKNOWN_EXCEPTION, getCurProgress(req.rqDownloadId), getString(R.string._download_error_unknown_exception));
					return;
				}

				// 通知服务端下载完成
				GameEngine.finishDownload(req.rqExtralValue3, null);
				LogTools.e(TAG, "finishDownload");

				// FINISH removes the id from mDownloadMap, so a later start of the same id begins
				// with no stored progress.
				notifyDownloadState(req.rqDownloadId, DownloadState.FINISH, 100, "");
				MobclickAgent.onEvent(that, "DownloadGame_end", req.rqDownloadId);
				MgAgent.onEvent(that,"DownloadGame_end", req.rqDownloadId, 5);
				LogTools.e(TAG, "onFinish - DownloadId->" + req.rqDownloadId + "\tdlDestination->" + dlDestination);
			}
		};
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
	public void showIntentApkNotify(NotificationCompat.Builder mBuilder, NotificationManager mNotificationManager, int notifyId, String apk_path, String apkName) {
		// Changes the passed builder so a tap opens the package installer view for apk_path, then
		// replaces any notification under notifyId.
		mBuilder.setAutoCancel(true)
				// 点击后让通知将消失
				.setContentTitle(apkName + "下载完成")
				.setContentText("点击安装")
				.setTicker("下载完成！");

		Intent apkIntent = new Intent();
		apkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		apkIntent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(apk_path));
		apkIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		PendingIntent contextIntent = PendingIntent.getActivity(that, 0, apkIntent, 0);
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
	public void showIDownloadErrorNotify(NotificationCompat.Builder mBuilder, NotificationManager mNotificationManager, int notifyId, String apkName) {
		// Reuses the passed builder to show the failure text under notifyId, with no tap action.
		mBuilder.setAutoCancel(true)
				// 点击后让通知将消失
				.setContentTitle(apkName + "下载失败")
				.setContentText("下载失败")
				.setTicker("下载失败！");
		mNotificationManager.notify(notifyId, mBuilder.build());
	}

	/**
	 * 通知下载状态
	 *
	 * @param downloadId 下载ID
	 * @param status 状态
	 * @param progress 进度
	 * @param errMsg 错误提示
	 */
	private void notifyDownloadState(String downloadId, DownloadState status, int progress, String errMsg) {
		// Null means no entry yet; -1 means the id was cancelled, and every state for it is then
		// ignored until a start resets the entry.
		Integer notifyProgress = mDownloadMap.get(downloadId);
		if (notifyProgress == null || notifyProgress != -1) {// 游戏未取消
			switch (status) {
				case CANCEL:
					mDownloadMap.put(downloadId, -1);
					break;
				case FINISH:
					mDownloadMap.remove(downloadId);//下载完成移除map
					break;
				case DOWNLOADING:
					// Example: stored 42, new 42; with eventOn and fristEvent both true it is
					// posted and fristEvent becomes false, so the next 42 is dropped. When not
					// dropped, it falls through to store the percent.
					if (notifyProgress != null && notifyProgress == progress && (!eventOn || !fristEvent)){
						return;
					}
				default:
					mDownloadMap.put(downloadId, progress);
					break;
			}

			// mDownloadMap is updated whether or not events are on; only the post depends on
			// eventOn, and a post of any state uses up fristEvent.
			if (eventOn) {// 事件通知开启
				fristEvent = false;
				EventBus.getDefault().post(new DownloadEvent(downloadId, progress, status, errMsg));
			}
		}
	}

	/**
	 * 手机内存低的时候，做判断处理 调用这个方法，回调onLowMemory()
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only downloads tracked in mDownloadMap are paused.
		stopDownload();
	}

	/**
	 * 暂停所有下载
	 */
	private void stopDownload() {
		// The null check covers calls before onCreate built the map; clearing after the loop also
		// drops -1 cancel marks.
		if (mDownloadMap != null) {
			for (String key : mDownloadMap.keySet()) {
				doPauseDownload(key);
			}
			mDownloadMap.clear();
		}
	}

	/**
	 * 停止下载服务
	 */
	public static void stop(){
		// Does nothing when no instance is alive; any Throwable from pausing or stopping is
		// swallowed.
		if(that!=null){
			try {
				that.stopDownload();
				that.stopSelf();
			}catch (Throwable t){

			}
		}
	}
}
