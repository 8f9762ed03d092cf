/*
 * Asks the server whether a newer build exists and, when one does and the activity is still open,
 * shows a confirm dialog whose acceptance starts the download service. The caller's listener hears
 * the result before the dialog appears. The download URL passes from the response through
 * preferences to the service. One shared helper is created lazily.
 */
package com.selnomex.base;

import android.app.Activity;

import com.selnomex.bean.VersionUpdateResponse;
import com.selnomex.constant.Globals;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.service.SelnomexUpdateService;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.PrefrenceUtil;
import com.selnomex.widget.UpdateConfirmDialog;

/**
 * Checks the server for a newer version of the app. When there is one, the confirm dialog shows
 * what it brings; accepting downloads it in SelnomexUpdateService.
 */
public class SelnomexUpdateHelper {

	/** True while an update download runs in the background (see UpdateDownloadDialog). */
	public static boolean isBack = false;

	private static SelnomexUpdateHelper sInstance;

	/**
	 * Synchronized, so two threads making the first call at once cannot create two helpers.
	 */
	public static synchronized SelnomexUpdateHelper instance() {
		if (sInstance == null) {
			sInstance = new SelnomexUpdateHelper();
		}
		return sInstance;
	}

	public interface CheckUpdateListener {
		void checkUpdateSuccess(boolean hasUpdate, VersionUpdateResponse response);

		void checkUpdateFailed();
	}

	/**
	 * Sends the installed version code as version_code. A null, unsuccessful or data-less reply,
	 * or any request error, ends in checkUpdateFailed.
	 */
	public void update(final CheckUpdateListener listener, final Activity activity) {
		OkParams params = HttpManager.getEmptyParams();
		params.put("version_code", String.valueOf(AndroidUtils.getVersionCode(activity)));
		HttpManager.loadData("get", Url.HOSTNAME + "version/check", params,
				new OnRequestListener<VersionUpdateResponse>() {
					@Override
					public void loadDataSuccess(VersionUpdateResponse response) {
						if (response == null || !response.isSuccess() || response.data == null) {
							listener.checkUpdateFailed();
							return;
						}
						// Whether an update is needed is decided from the server's version_name
						// against the installed package, not from the code that was sent.
						boolean hasUpdate = AndroidUtils.needUpdate(activity, activity.getPackageName(),
								response.data.version_name);
						// Stored before the listener runs, because confirm reads the URL back from
						// preferences and not from the response.
						PrefrenceUtil.putUpdateVersionUrl(activity, response.data.url);
						listener.checkUpdateSuccess(hasUpdate, response);
						// A finishing activity cannot host the dialog, so the offer is skipped
						// even though the listener was already told hasUpdate is true.
						if (hasUpdate && !activity.isFinishing()) {
							confirm(activity, response);
						}
					}

					@Override
					public void loadDataError(Throwable throwable) {
						listener.checkUpdateFailed();
					}
				}, VersionUpdateResponse.class);
	}

	private void confirm(final Activity activity, final VersionUpdateResponse response) {
		UpdateConfirmDialog dialog = new UpdateConfirmDialog(activity);
		dialog.setContent(response);
		dialog.setOnClickListener(new UpdateConfirmDialog.OnClickListener() {
			@Override
			public void onClick(UpdateConfirmDialog dialog, int which) {
				// Only which equal to 1 starts the download; any other value does nothing here.
				if (which == 1) {
					SelnomexUpdateService.startSelnomexUpdateService(activity,
							PrefrenceUtil.getUpdateVersionUrl(activity), Globals.GAMEAPK_PATH,
							response.data.isForcibleUpdate);
				}
			}
		});
		dialog.show();
	}
}
