/*
 * Lists every download task known to DownloadManager in a RecyclerView, rebuilding the list on
 * each resume and whenever a DownloadListEvent arrives on the main thread. Action 1 just reloads,
 * while action 2 first removes the tasks the adapter reports as finished. A static clicked view
 * lets a pending action wait for the storage permission result and then be replayed.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.selnomex.adapter.DownloadManagerAdapter;
import com.selnomex.bean.event.DownloadListEvent;
import com.selnomex.ui.base.BaseLoadingAty;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 下载管理界面
 * 
 */
public class DownloadManagerAty extends BaseLoadingAty {

	/**
	 * This field is static so that setClickedButton can be called without an activity reference.
	 * onDestroy and every permission result clear it, so no stale view is clicked or held.
	 */
	private static View mClickedButton;

	private RecyclerView mRecyclerView;
	private DownloadManagerAdapter adapter;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		mRecyclerView = new RecyclerView(that);
		LinearLayoutManager layoutManager = new LinearLayoutManager(that);
		mRecyclerView.setLayoutManager(layoutManager);
		return mRecyclerView;
	}

	@Override
	public void initView() {
		setTitle(R.string._download_manager_title);
		setEmptyText(R.string._download_manager_empty);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(that);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(that);
		mClickedButton = null;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventUpdate(DownloadListEvent event) {
		// Events arriving before the first loadData are dropped, and action values other than 1
		// and 2 do nothing.
		if (adapter == null) return;
		switch (event.action) {
		case 1:
			loadData();
			break;
		case 2:
			// 移除已完成的下载任务
			DownloadManager.Default(that).removeDownloadTaskByDownloadIds(adapter.getFinishedIds());
			loadData();
			break;
		}
	};

	@Override
	public void loadData() {
		List<DownloadTaskInfo> dataList = DownloadManager.Default(that).queryAllDownloadTasks();
		// The adapter is created once and afterwards fed new data. noData runs before setAdapter,
		// so the empty view matches the new item count.
		if (adapter == null) {
			adapter = new DownloadManagerAdapter(that, dataList);
		} else {
			adapter.updateData(dataList);
		}
		noData();
		mRecyclerView.setAdapter(adapter);
	}

	/**
	 * 数据为空时显示空View
	 * 
	 * @return
	 */
	public boolean noData() {
		boolean nodata;
		if (adapter != null && adapter.getItemCount() > 0) {
			hideEmptyView();
			nodata = false;
		} else {
			showEmptyView(R.drawable.null_download);
			nodata = true;
		}
		return nodata;
	}

	public static void setClickedButton(View clickedButton) {
		mClickedButton = clickedButton;
	}

	@Override
	protected boolean onStoragePermissionsResult(boolean granted) {
		if (granted) {
			if (mClickedButton != null) {
				// Replays the remembered click so its action runs now that the permission is
				// granted.
				mClickedButton.performClick();
			}
		} else {
			showToast(R.string._permission_sdcard_denied_download_game);
		}
		mClickedButton = null;
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here picks up tasks that changed while the screen was hidden.
		loadData();
		MobclickAgent.onResume(that); // 统计时长
		MgAgent.onResume(that);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(that); // 统计时长
		MgAgent.onPause(that);
	}

}
