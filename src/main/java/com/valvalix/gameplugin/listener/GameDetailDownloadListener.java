/*
 * Keeps a game detail screen's download controls in step with one download task, as a
 * MyDownloadListener whose callbacks switch the button text, the progress and info layouts, and
 * the rate and percent texts. Each callback does its view work inside a Runnable posted to a
 * Handler made in the constructor, so that work runs on the looper of the thread that built the
 * listener. After each state change the button gets a new GameDetailDownloadClickListener built
 * from a freshly queried task record. onProgress and calculateSpeed share a SpeedHolder, which
 * samples bytes and time at most about once a second to derive a rate.
 */
package com.valvalix.gameplugin.listener;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.emagsoftware.ui.adapterview.ViewHolder;

import com.valvalix.gameplugin.R;
import com.valvalix.gameplugin.bean.GameDetail;
import com.valvalix.gameplugin.utils.PackagerManager;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.download.network.MyDownloadListener;

/**
 * 游戏详情下载监听.
 *
 */
public class GameDetailDownloadListener extends MyDownloadListener {

	private Context mContext;// 上下文
	private Handler mHandler;// handler
	private GameDetail mGame;// 游戏详情
	/**
	 * Rate string from the latest onProgress call; it is empty when that call computed no new
	 * rate.
	 */
	private String speed;
	private ViewHolder mViewHolder;

	/**
	 * Byte and time samples carried from one onProgress call to the next to compute the rate.
	 */
	private SpeedHolder mSpeedHolder;

	private Button mDownloadButton;// 下载按钮
	private TextView mRateText;// 速率文本
	private TextView mProgressText;// 进度文本
	private ProgressBar mProgressBar;// 进度条
	private LinearLayout mProgressLayout;// 进度布局
	private LinearLayout mCertificateLayout;// 授权布局
	private LinearLayout mDownloadAndSizeLayout;// 下载与大小布局
	private ImageView mClearButton;// 清理按钮

	/**
	 * Needs a ViewHolder whose params hold the eight views in the order init reads them.
	 */
	public GameDetailDownloadListener(Context context, GameDetail game, ViewHolder holder, String className) {
		this(className);
		mContext = context;
		mGame = game;
		mViewHolder = holder;
		// new Handler() binds to the current thread's looper, so every posted UI update runs on
		// the thread that constructed this listener.
		mHandler = new Handler();
		init();
	}

	private void init() {
		// Casts by position: 0 button, 1 progress bar, 2 rate text, 3 progress text, 4 to 6
		// layouts, 7 clear image; a view of another type at an index throws ClassCastException.
		View[] params = mViewHolder.getParams();
		mDownloadButton = (Button) params[0];
		mProgressBar = (ProgressBar) params[1];
		mRateText = (TextView) params[2];
		mProgressText = (TextView) params[3];
		mCertificateLayout = (LinearLayout) params[4];
		mProgressLayout = (LinearLayout) params[5];
		mDownloadAndSizeLayout = (LinearLayout) params[6];
		mClearButton = (ImageView) params[7];

		mSpeedHolder = new SpeedHolder();
	}

	public GameDetailDownloadListener(String className) {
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
	public void onFinish(String filePath) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				showProgressLayout(false);

				String pName = mGame.getPkgName();
				if (PackagerManager.isPackageInstalled(mContext, pName)) {
					mDownloadButton.setText(R.string.open);
				} else {
					mDownloadButton.setText(R.string.install);
				}
				mDownloadButton.setOnClickListener(getClickListener());
			}
		});
	}

	@Override
	public void onPending() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDownloadButton.setText(R.string.wait_to_download);
				mDownloadButton.setOnClickListener(getClickListener());
			}
		});
	}

	@Override
	public void onProgress(long sofaBytes, long totalBytes) {

		// Calls are ignored until both counts are positive, which also keeps totalBytes from being
		// a zero divisor.
		if ((sofaBytes > 0) && (totalBytes > 0)) {
			// Integer percent, multiplied before dividing so the fraction survives: 50 of 200
			// bytes gives 25.
			final int progressInt = (int) (sofaBytes * 100 / totalBytes);
			final String progressText = progressInt + "%";

			speed = "";
			mSpeedHolder.sofaBytes = sofaBytes;
			mSpeedHolder.sofaTimePoint = System.currentTimeMillis();
			// A sample is kept only when more than 1000 ms have passed since the last kept one; on
			// the first call preTimePoint is 0, so this branch stores a baseline without computing
			// a rate.
			if (mSpeedHolder.sofaTimePoint - mSpeedHolder.preTimePoint > 1000) {
				if (mSpeedHolder.preTimePoint > 0) {
					speed = calculateSpeed(mSpeedHolder);
				}
				mSpeedHolder.preBytes = mSpeedHolder.sofaBytes;
				mSpeedHolder.preTimePoint = mSpeedHolder.sofaTimePoint;
			}
			// Copied into a final local because the Runnable may run after a later call has
			// changed the field.
			final String rateText = speed;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// An empty rate leaves the previous rate text on screen instead of blanking
					// it.
					if (!TextUtils.isEmpty(rateText)) {
						mRateText.setText(rateText);
					}

					mProgressText.setText(progressText);
					mProgressBar.setProgress(progressInt);
				}
			});
		}
	}

	private String calculateSpeed(SpeedHolder speedHolder) {
		if (speedHolder == null) {
			return "";
		}

		long hasBytes = speedHolder.sofaBytes - speedHolder.preBytes;
		long usedMilliseconds = speedHolder.sofaTimePoint - speedHolder.preTimePoint;
		// Zero or negative progress since the last sample yields no rate, so the old rate text
		// stays.
		if (hasBytes <= 0 || usedMilliseconds <= 0) {
			return "";
		}

		// The caller only reaches here after more than 1000 ms, so the seconds divisor is at least
		// 1; integer division truncates, e.g. 512,000 bytes over 1500 ms gives 500 / 1 = 500 kb/s,
		// and 2,097,152 bytes over 2000 ms gives 2048 / 2 = 1024.
		int speed = (int) (hasBytes / 1024 / (usedMilliseconds / 1000));

		// From 1024 kb/s up the value is shown in whole mb/s, truncated: 1024 shows as 1mb/s and
		// 1536 also as 1mb/s.
		return speed < 1024 ? (speed + " kb/s") : ((speed / 1024) + "mb/s");
	}

	@Override
	public void onRunning() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showProgressLayout(true);
				mDownloadButton.setText(R.string.pause);
				mDownloadButton.setOnClickListener(getClickListener());
			}
		});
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
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Progress views go back to zero so a later restart begins from an empty bar.
				if (mProgressBar != null) {
					mProgressBar.setProgress(0);
				}
				if (mProgressText != null) {
					mProgressText.setText("0%");
				}

				showProgressLayout(false);

				mDownloadButton.setText(R.string.download);
				mDownloadButton.setOnClickListener(getClickListener());
			}
		});
	}

	/**
	 * 显示进度布局.
	 *
	 * @param isShow
	 * <br>
	 *            true显示 false隐藏
	 */
	private void showProgressLayout(boolean isShow) {
		// The progress layout and clear button are shown together, always opposite the certificate
		// and download-and-size layouts.
		mProgressLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mCertificateLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
		mDownloadAndSizeLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
		mClearButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 获取{@code GameDetailDownloadClickListener}对象.
	 *
	 * @return {@code GameDetailDownloadClickListener}
	 * <br>
	 *         {@code GameDetailDownloadClickListener}对象
	 */
	private GameDetailDownloadClickListener getClickListener() {
		// The record is queried again by game id on every call, so the new click listener sees the
		// task's current state, not the one known when this listener was made.
		DownloadTaskInfo downloadRecord = DownloadManager.Default(mContext).queryDownloadTaskByDownloadId(mGame.getId());
		return new GameDetailDownloadClickListener(mContext, mViewHolder, mGame, downloadRecord);
	}

	/**
	 * 速度数据对象.
	 *
	 */
	private class SpeedHolder {
		/**
		 * The pre fields hold the last kept sample; the sofa fields hold the current call's byte
		 * count and time in milliseconds.
		 */
		public long preBytes;
		public long preTimePoint;
		public long sofaBytes;
		public long sofaTimePoint;
	}
}
