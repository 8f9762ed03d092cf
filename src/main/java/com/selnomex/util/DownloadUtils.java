/*
 * Builds download Requests and works out where a game's APK file lives. The getRequest overloads
 * copy a GameBean or an existing DownloadTaskInfo into a Request of type "mime_type_apk". The path
 * helper asks the DownloadManager for the task stored under the game id. getGameFilePath feeds
 * both renameGameFileName and getGameAppFile, so the two agree on the target path.
 */
package com.selnomex.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.Request;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.download.util.FileUtils;
import com.selnomex.bean.GameBean;
import com.selnomex.constant.Globals;

import java.io.File;

public class DownloadUtils {

	private DownloadUtils() {
		
	}
	
	public static final Request getRequest(@NonNull GameBean game){
		Request req = new Request();
		req.rqDownloadId = game.game_id;
		req.rqTitle = game.name;
		req.rqDescription = game.description;
		req.rqUrl = game.url;
		req.rqVersion = game.package_version;
		req.rqMiniType = "mime_type_apk";
		req.rqExtralValue1 = game.icon;
		// Only two extra slots are filled here: the icon and the package id.
		req.rqExtralValue2 = game.package_id;
		return req;
	}
	
	public static final Request getRequest(DownloadTaskInfo info){
		Request req = new Request();
		req.rqDownloadId = info.dlDownloadId;
		req.rqTitle = info.dlTitle;
		req.rqDescription = info.dlDescription;
		req.rqUrl = info.dlUri;
		req.rqVersion = info.dlVersion;
		req.rqMiniType = "mime_type_apk";
		req.rqExtralValue1 = info.dlObligate_1;
		req.rqExtralValue2 = info.dlObligate_2;
		req.rqExtralValue3 = info.dlObligate_3;
		req.rqExtralValue4 = info.dlObligate_4;
		req.rqExtralValue5 = info.dlObligate_5;
		return req;
	}
	
	public static final boolean isDownloading(@NonNull Context context, @NonNull String downloadId){
		DownloadTaskInfo taskInfo = DownloadManager.Default(context).
				queryDownloadTaskByDownloadId(downloadId);
		// An unknown id counts as not downloading.
		return null != taskInfo ? taskInfo.isRunning() : false;
	}

	/**
	 * 获得目标下载游戏应该存储的filepath
	 */
	private static final String getGameFilePath(Context context, String gameId, String version){
		DownloadTaskInfo dlInfo = null;
		if (!StringUtils.isEmpty(gameId)) {
			dlInfo = DownloadManager.Default(context)
					.queryDownloadTaskByDownloadId(gameId);
		}
		String appName;
		// A finished task with the same version keeps its recorded destination. Otherwise the path
		// is GAMEAPK_PATH plus a name built from the id and version. version must be non-null
		// whenever a task is found.
		if (null != dlInfo && dlInfo.isSuccess() && version.equals(dlInfo.dlVersion)) {
			appName = dlInfo.dlDestination;
		} else {
			String filename = FileUtils.getFileNameFromMiniType("mime_type_apk", gameId, version);
			appName = Globals.GAMEAPK_PATH + filename;
		}

		return appName;
	}


	public static final boolean renameGameFileName(Context context, String gameId, String dlDestination, String version){
		String appName;
		appName = getGameFilePath(context, gameId, version);
		if (!new File(dlDestination).renameTo(new File(appName))) {
			return false;
		}
		try {
			// After the move, an empty file is created at the old path. A failure to create it is
			// ignored, and true is still returned.
			new File(dlDestination).createNewFile();
		} catch (Exception e) {
		}
		return true;
	}

	public static final File getGameAppFile(Context context, String gameId, String version){
		String appName;
		appName = getGameFilePath(context, gameId, version);
		return new File(appName);
	}

}
