/*
 * Binds one GameBean to a game list row. The row shows the game's icon, name and intro, plus
 * either its package size or the state of its DownloadManager task, looked up by game_id.
 * update(GameBean) stores the bean, wires the DownloadButton and then calls update(). update()
 * refreshes the size text and progress views and attaches a lazily built download listener while
 * the task has not succeeded. The listener's callbacks reuse the same view helpers, which post
 * their changes to a main-thread handler. Tapping the content area opens the game's detail video
 * list.
 */
package com.selnomex.adapter.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.download.network.MyDownloadListener;
import com.selnomex.bean.GameBean;
import com.selnomex.bean.event.base.DownloadStartEvent;
import com.selnomex.ui.GameDetailVideoListAty;
import com.selnomex.ui.GameTabAty1;
import com.selnomex.util.Utility;
import com.selnomex.widget.DownloadButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GameTabItem extends RecyclerView.ViewHolder {

	private View container;
	private RoundedImageView riv_head_portrait;
	private TextView tv_name;
	private TextView tv_size;
	private TextView tv_sub;

	private TextView tv_progress;
	private DownloadButton btn_download;
	private ProgressBar pb_progress;
	/**
	 * Read from the R.bool.isDownLoadable resource in the constructor; when false, update()
	 * neither refreshes the download button nor gives it a listener.
	 */
	private boolean isDownLoadable = false;

	private RelativeLayout rl_content;
	private GameBean item;
	/**
	 * Cached by getDownloadListener and cleared in update(GameBean), so each newly bound bean gets
	 * a listener built for it.
	 */
	private MyDownloadListener listener;
	private static final String TAG = "GameTabItem";
	/**
	 * Bound to the main looper so the view helpers can be called from download callbacks on any
	 * thread and still touch views safely.
	 */
	private Handler handler;
	
	public static GameTabItem getInstance(Context ctx) {
		// Inflated with no parent, so the XML root's layout params are not applied to the returned
		// view.
		View itemView = View.inflate(ctx, R.layout.item_game_tab, null);
		return new GameTabItem(itemView);
	}

	public GameTabItem(View itemView) {
		super(itemView);
		isDownLoadable = itemView.getResources().getBoolean(R.bool.isDownLoadable);
		container = itemView;
		rl_content = (RelativeLayout) container.findViewById(R.id.rl_content);
		riv_head_portrait = (RoundedImageView) container.findViewById(R.id.riv_head_portrait);
		tv_name = (TextView) container.findViewById(R.id.tv_name);
		tv_size = (TextView) container.findViewById(R.id.tv_size);
		tv_sub = (TextView) container.findViewById(R.id.tv_sub);
		tv_progress = (TextView) container.findViewById(R.id.tv_progress);
		btn_download = (DownloadButton) container.findViewById(R.id.btn_download);
		pb_progress = (ProgressBar) container.findViewById(R.id.pb_progress);
		handler = new Handler(Looper.getMainLooper());
		rl_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				// The clicked view and the listener's identifying strings go to
				// MobileDispatcher.monitorListener before the click is handled.
				MobileDispatcher.monitorListener(list, "com/selnomex/adapter/holder/GameTabItem$1", "onClick",
						"onClick(Landroid/view/View;)V");
				// item stays null until update(GameBean) gets a non-null bean, so a tap before
				// binding does nothing.
				if (item != null) {
					GameDetailVideoListAty.startGameDetailVideoListAty(container.getContext(), item.game_id,item.gameTagInternal);
				}
			}
		});
	}

	public void update() {
		if (item != null) {
			// A null result means no download task exists for this game yet.
			DownloadTaskInfo info = DownloadManager.Default(container.getContext()).queryDownloadTaskByDownloadId(item.game_id);
			if (isDownLoadable) {
				btn_download.update(info);
			}

			if (info == null) {
				// With no task, the size comes from the bean's package_size followed by "MB"; once
				// a task exists, its dlTotalBytes is formatted by Utility.getUnitsByBytes instead.
				tv_size.setText(item.package_size + "MB");
			} else {
				tv_size.setText(Utility.getUnitsByBytes(info.dlTotalBytes));
			}
			// Progress views show only for an existing task that has not succeeded; absent or
			// finished tasks show the size text.
			updateDownloadingView(info != null && !info.isSuccess());
			if (info != null) {
				// This post is queued after the visibility post above, so the visibility check in
				// updateDownloadProgressView already sees the new state.
				updateDownloadProgressView(info.dlCurrentBytes,info.dlTotalBytes);
			}
			// A listener is attached only while a download can still happen, meaning there is no
			// task or the task has not succeeded.
			if (info == null || !info.isSuccess()) {
				if (isDownLoadable) {
					btn_download.setDownloadListener(getDownloadListener());
				}
			}
		}
	}

	public void update(GameBean item) {
		// A null bean hides the row with INVISIBLE, which keeps its space, and leaves the
		// previously bound item in the field.
		if (item == null) {
			container.setVisibility(View.INVISIBLE);
		} else {
			this.item = item;
			container.setVisibility(View.VISIBLE);
			// Clearing the cache makes the update() call below attach a newly created listener
			// instead of the previous bean's one.
			listener = null;
			riv_head_portrait.setAsyncCacheImage(item.icon, R.drawable.ic_game_default);
			tv_name.setText(item.name);
			tv_sub.setText(item.intro);
			btn_download.setGame(item);
			btn_download.setDownloadStateListener(new DownloadButton.OnDownloadStateListener() {
				@Override
				public boolean shouldStart(boolean isContinue) {
					return false;
				}

				@Override
				public void onRequestStoragePermission(){
					// A storage permission request records this button through
					// GameTabAty1.setClickedButton.
					GameTabAty1.setClickedButton(btn_download);
				}

				@Override
				public void onInstall(String gameId) {

				}
			});
			// This must run after item is set, because update() returns early while item is null.
			update();
		}
	}

	public void updateDownloadingView(final boolean isDownloading) {
		// The progress bar and percent text are shown together, and the size text is shown only
		// when they are hidden.
		final int progressVis = isDownloading ? View.VISIBLE : View.GONE;
		handler.post(new Runnable() {
			public void run() {
				pb_progress.setVisibility(progressVis);
				tv_progress.setVisibility(progressVis);
				tv_size.setVisibility(isDownloading ? View.GONE : View.VISIBLE);
			}
		});
	}

	private void updateDownloadProgressView(long dlCurrentBytes, long dlTotalBytes) {
		// The percentage is computed on the caller's thread; only the view writes are posted.
		final int progress = Utility.getProgress(dlCurrentBytes, dlTotalBytes);
		handler.post(new Runnable() {
			public void run() {
				// A progress callback that arrives while the bar is hidden changes nothing.
				if (pb_progress != null && pb_progress.getVisibility() == View.VISIBLE) {
					pb_progress.setProgress(progress);
					tv_progress.setText(progress + "%");
				}
			}
		});
	}

	private MyDownloadListener getDownloadListener() {
		if (listener == null) {
			listener = new MyDownloadListener(GameTabItem.class.getName()) {

				@Override
				public void onPending() {
					// Each callback passes a fixed state code, or for errors the error type, to
					// DownloadButton.updateByState.
					btn_download.updateByState(190);
				}

				@Override
				public void onRunning() {
					btn_download.updateByState(192);
					// Besides changing the button state, onRunning shows the progress views and
					// posts a DownloadStartEvent with the game id on the default EventBus.
					updateDownloadingView(true);
					if(item != null){
						EventBus.getDefault().post(new DownloadStartEvent(item.game_id));
					}
				}

				@Override
				public void onProgress(long dlCurrentBytes, long dlTotalBytes) {
					updateDownloadProgressView(dlCurrentBytes, dlTotalBytes);
				}

				@Override
				public void onStop() {
					// Stop and error keep the progress views visible so partial progress stays on
					// screen; cancel and finish hide them.
					updateDownloadingView(true);
					btn_download.updateByState(193);
				}

				@Override
				public void onError(int errorType) {

					updateDownloadingView(true);
					btn_download.updateByState(errorType);
				}

				@Override
				public void onCancel(String downloadId) {
					updateDownloadingView(false);
					btn_download.updateByState(-100);
				}

				@Override
				public void onFinish(String dlDestination) {
					updateDownloadingView(false);
					btn_download.updateByState(200);
				}
			};
		}

		return listener;
	}

}
