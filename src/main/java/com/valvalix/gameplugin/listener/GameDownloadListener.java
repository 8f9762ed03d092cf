/*
 * Reflects a list item's download state on its single button, as a MyDownloadListener whose
 * callbacks mostly post button updates to a Handler made on the constructing thread. Progress
 * appears as a percent on the button itself, and a finished download goes straight to the package
 * installer. Most state callbacks rebind the button to a new GameDownloadClickListener built from
 * a freshly queried task record. That closes the loop with the click listener that created this
 * listener.
 */
package com.valvalix.gameplugin.listener;

import android.content.Context;
import android.os.Handler;
import android.widget.Button;

import cn.emagsoftware.ui.adapterview.ViewHolder;

import com.valvalix.gameplugin.R;
import com.valvalix.gameplugin.bean.SingleGame;
import com.valvalix.gameplugin.utils.PackagerManager;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.download.network.MyDownloadListener;

/**
 * 游戏下载监听.
 *
 */
public class GameDownloadListener extends MyDownloadListener {

	private Context mContext;// 上下文
	private ViewHolder mViewHolder;
	private Handler mHandler;// handler
	private SingleGame mGame;// 游戏

	private Button mDownloadButton;// 下载按钮

	public GameDownloadListener(Context context, SingleGame game, ViewHolder holder, String className) {
		this(className);
		mContext = context;
		mViewHolder = holder;
		mGame = game;
		mHandler = new Handler();
		init();
	}

	private void init() {
		// Only params index 0, the button, is used.
		mDownloadButton = (Button) mViewHolder.getParams()[0];
	}

	/**
	 * Private, so it is reached only through the public constructor, which then fills in the
	 * fields.
	 */
	private GameDownloadListener(String className) {
		super(className);
	}

	@Override
	public void onError(int errorCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDownloadButton.setText(R.string.wait_to_retry);
				mDownloadButton.setOnClickListener(getClickListener());
			}
		});
	}

	@Override
	public void onFinish(final String filePath) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDownloadButton.setText(R.string.install);
				mDownloadButton.setOnClickListener(getClickListener());

				// Installs from the finished file path right after the button switches to the
				// install label.
				PackagerManager.install(mContext, filePath);
			}
		});
	}

	@Override
	public void onPending() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A pending task shows 0% on the button rather than a text label.
				mDownloadButton.setText("0%");
				mDownloadButton.setOnClickListener(getClickListener());
			}
		});
	}

	@Override
	public void onProgress(long sofaBytes, long totalBytes) {

		if ((sofaBytes > 0) && (totalBytes > 0)) {
			// The same integer percent as the detail screen, e.g. 3 of 4 bytes shows 75%.
			final int progressInt = (int) (sofaBytes * 100 / totalBytes);
			final String progressText = progressInt + "%";
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mDownloadButton.setText(progressText);
				}
			});
		}
	}

	@Override
	public void onRunning() {
		// Rebinds the click listener directly, without posting to the Handler; the button text is
		// left to onProgress.
		mDownloadButton.setOnClickListener(getClickListener());
	}

	@Override
	public void onStop() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDownloadButton.setText(R.string.wait_to_go_on);
				mDownloadButton.setOnClickListener(getClickListener());
			}
		});
	}

	@Override
	public void onCancel(String downloadId) {

	}

	/**
	 * 获取{@code GameDownloadClickListener}对象.
	 *
	 * @return {@code GameDownloadClickListener}
	 * <br>
	 *         {@code GameDownloadClickListener}对象
	 */
	private GameDownloadClickListener getClickListener() {
		// A fresh record on each call lets the new click listener branch on the task's current
		// state.
		DownloadTaskInfo downloadRecord = DownloadManager.Default(mContext).queryDownloadTaskByDownloadId(mGame.getId());
		return new GameDownloadClickListener(mContext, mViewHolder, mGame, downloadRecord);
	}
}
