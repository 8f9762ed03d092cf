/*
 * Handles taps on a game list item's download button, using the install state and the task record
 * captured when the listener was made to choose between opening the app, installing a finished
 * file, stopping a running download, or starting or resuming one. Downloads start through
 * DownloadManager with a GameDownloadListener created on each click. That listener later swaps in
 * new click listeners as the task changes state. When no record exists, an AsyncTask first asks a
 * remote service for the real download url off the UI thread, and starts the download from
 * onPostExecute only if the service answers with type download.
 */
package com.valvalix.gameplugin.listener;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import cn.emagsoftware.ui.adapterview.ViewHolder;
import cn.emagsoftware.util.CodeException;
import cn.emagsoftware.xmlpull.simpledom.Element;
import cn.emagsoftware.xmlpull.simpledom.SimpleDomManager;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.valvalix.gameplugin.bean.SingleGame;
import com.valvalix.gameplugin.bean.SingleGameDataHolder;
import com.valvalix.gameplugin.fragment.GenericListFragment;
import com.valvalix.gameplugin.utils.PackagerManager;
import com.valvalix.loginplugin.network.NetManager;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.Request;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.util.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏下载点击监听
 *
 */
public class GameDownloadClickListener implements View.OnClickListener {
	private Context mContext;// 上下文
	private ViewHolder mViewHolder;
	private Button mDownloadButton;// 下载按钮
	private GameDownloadListener mDownloadListener;// 游戏下载监听

	private SingleGame mGame;
	private DownloadTaskInfo mDownloadRecord;

	public GameDownloadClickListener(Context context, ViewHolder vh, SingleGame game, DownloadTaskInfo downloadRecord) {
		mContext = context;
		mGame = game;
		mDownloadRecord = downloadRecord;
		mViewHolder = vh;
		// Index 0 of the holder params must be the download button.
		mDownloadButton = (Button) vh.getParams()[0];
	}

	public static Request getDownloadRq(SingleGame game, DownloadTaskInfo record) {
		Request r = new Request();

		r.rqDownloadId = game.getId();
		r.rqTitle = game.getName();
		r.rqDescription = game.getIntro();
		// A task that already has a record keeps the address stored in it; a new one falls back to
		// the game's own url, which onPostExecute then replaces.
		r.rqUrl = record == null ? game.getDownloadUrl() : record.dlUri;
		r.rqExtralValue1 = game.getIcon();
		r.rqExtralValue2 = game.getPkgName();

		return r;
	}

	@Override
	public void onClick(View v) {
		List<Object> list = new ArrayList<Object>();
		list.add(v);
		MobileDispatcher.monitorListener(list, "com/valvalix/gameplugin/listener/GameDownloadClickListener", "onClick",
				"onClick(Landroid/view/View;)V");
		// 关于下载安装权限问题的解决
		if (mContext instanceof Activity && !PermissionUtils.checkAndRequestStoragePermission((Activity) mContext)) {
			// Reached when the context is an Activity and storage permission is not yet granted;
			// the tapped view is handed to GenericListFragment and no download starts on this tap.
			GenericListFragment.setClickedDownloadButton(v);
			return;
		}
		// Created before any branch so that both continueDownload and DownloadTask have a listener
		// to pass to DownloadManager.
		mDownloadListener = new GameDownloadListener(mContext, mGame, mViewHolder, SingleGameDataHolder.class.getName());
		String pName = mGame.getPkgName();
		// An installed package takes priority over any record: the app opens and nothing is
		// downloaded.
		if (PackagerManager.isPackageInstalled(mContext, pName)) {
			PackagerManager.openApp(mContext, pName);
			return;
		}
		if (mDownloadRecord == null) {
			String url = mGame.getDownloadUrl();
			new DownloadTask().execute(url);
			return;
		}

		// Record states are tested in this order; a state that matches none of them leaves the tap
		// without effect.
		if (mDownloadRecord.isSuccess()) {
			if (!PackagerManager.isPackageInstalled(mContext, pName)) {
				PackagerManager.install(mContext, mDownloadRecord.dlDestination);
			} else {
				PackagerManager.openApp(mContext, pName);
			}

		} else if (mDownloadRecord.isRunning()) {
			// Stops by game id, the same id that getDownloadRq puts into rqDownloadId.
			DownloadManager.Default(mContext).stop(mGame.getId());
		} else if (mDownloadRecord.isInsufficientMemory()) {
			// Insufficient memory, error, pause and pending all resume through the same request.
			continueDownload();
		} else if (mDownloadRecord.isError()) {
			continueDownload();
		} else if (mDownloadRecord.isPause()) {
			continueDownload();
		} else if (mDownloadRecord.isPending()) {
			continueDownload();
		}

	}

	private void continueDownload() {

		// Builds the request from the record, so the resumed download reuses the record's stored
		// url.
		Request req = getDownloadRq(mGame, mDownloadRecord);

		DownloadManager.Default(mContext).start(req, mDownloadListener);
	}

	/**
	 * 下载任务
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		public Map<String, String> checkDownloading(String downloadUrl) throws CodeException {
			String xml = NetManager.request("https://service.example/SecureProxy4/servlet/service", null, downloadUrl,
					false);
			try {
				// Reads the children of the first parsed element into a map from tag to trimmed
				// text; a repeated tag keeps its last value.
				List<Element> respList = SimpleDomManager.parseData(xml).get(0).getChildren();
				Map<String, String> returnVal = new HashMap<String, String>();
				for (Element element : respList) {
					returnVal.put(element.getTag(), element.getText().trim());
				}
				return returnVal;
			} catch (Exception e) {
				// Any parse failure, including an empty result with no first element, is rethrown
				// as CodeException -104 with the default description.
				throw new CodeException("-104", NetManager.CODE_DESC_DEFAULT, e);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];

			try {
				Map<String, String> maps = checkDownloading(url);
				// Only a response whose type is download yields a url; any other type, or a
				// CodeException, returns null.
				if ("download".equals(maps.get("type"))) {
					return maps.get("url");
				}
			} catch (CodeException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String url) {
			super.onPostExecute(url);
			// Runs on the UI thread; a null url ends the tap silently and no download starts.
			if (url == null) {
				return;
			}
			// mDownloadRecord is null on this path, so the request is built from game data and
			// only its url is replaced.
			Request req = getDownloadRq(mGame, mDownloadRecord);
			req.rqUrl = url;
			DownloadManager.Default(mContext).start(req, mDownloadListener);
		}
	}
}
