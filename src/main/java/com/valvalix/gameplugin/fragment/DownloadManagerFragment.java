/*
 * Shows every download task known to DownloadManager in a grouped list, or an empty view when
 * there are none. onCreateView builds the layout into a wrapper made in onCreate.
 * generateDataHolders splits the tasks into an in-progress group and a finished group. reloadDatas
 * repeats the query later and refreshes the same views in place. While grouping, the code records
 * the finished task ids for getDownloadFinishedIds, and a static clicked button stored before an
 * SD-card permission request is replayed or dropped in onResult.
 */
package com.valvalix.gameplugin.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.adapterview.DataHolder;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.valvalix.gameplugin.R;
import com.valvalix.gameplugin.bean.DownloadManagerContentDataHolder;
import com.valvalix.gameplugin.bean.DownloadManagerGroup;
import com.valvalix.gameplugin.bean.DownloadManagerGroupDataHolder;
import com.valvalix.gameplugin.view.GenericListView;
import com.valvalix.gameplugin.view.MyGenericAdapter;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.interfaces.OnRequestSDPermissionResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadManagerFragment extends BaseFragment implements
		OnRequestSDPermissionResult {
	private GenericListView genericList;

	private MyGenericAdapter adapter;
	private LinearLayout rootLayout;
	private LinearLayout mEmptyWrapper;

	/**
	 * Shared by every instance of this class; it is set before a permission request and cleared in
	 * every onResult call, so a stored button is replayed at most once.
	 */
	private static View sClickedDownloadButton;
	/**
	 * Ids of the tasks that were successful at the last grouping; rebuilt from scratch on every
	 * generateDataHolders call.
	 */
	private List<String> mFinishedRecordIds = new ArrayList<String>();

	/**
	 * Outer container returned as the fragment's view; it is created once in onCreate and reused,
	 * so each new onCreateView must empty it first.
	 */
	private LinearLayout wrapper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		wrapper = new LinearLayout(getActivity());
		wrapper.setGravity(Gravity.CENTER);
		// Plays the slide-in animation for the screen that opens this fragment's activity.
		getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);

	}

	/**
	 * Titles the toolbar inside the inflated layout and makes its back button close the activity
	 * with the same slide-out animation as the hardware back key.
	 */
	private void handleTopBar(View selfView) {
		View selfTopView = selfView.findViewById(R.id.llgenericToolbar);
		View back = selfTopView.findViewById(R.id.game_listview_back);
		TextView topTitle = (TextView) selfView.findViewById(R.id.title);
		topTitle.setText(R.string.download_task);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<Object> monitorArgs = new ArrayList<Object>();
				monitorArgs.add(v);
				MobileDispatcher.monitorListener(monitorArgs,
						"com/valvalix/gameplugin/fragment/DownloadManagerFragment$1",
						"onClick", "onClick(Landroid/view/View;)V");
				getActivity().finish();
				getActivity().overridePendingTransition(0,
						R.anim.slide_out_bottom);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Without clearing, a rootLayout from an earlier view creation would remain beside the new
		// one.
		if (wrapper.getChildCount() > 0) {
			wrapper.removeAllViews();
		}
		rootLayout = (LinearLayout) inflater.inflate(R.layout.downloadmanager,
				null);
		// The layout needs focus for its key listener to receive the back key.
		rootLayout.setFocusable(true);
		rootLayout.setFocusableInTouchMode(true);

		rootLayout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean res = false;
				// Only the key-down half of back is handled; returning true consumes it, and other
				// keys fall through with false.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					getActivity().finish();
					getActivity().overridePendingTransition(0,
							R.anim.slide_out_bottom);
					res = true;
				}
				return res;
			}
		});

		handleTopBar(rootLayout);

		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		genericList = (GenericListView) rootLayout
				.findViewById(R.id.downloadmanager_list);
		DownloadManager downloadManager = DownloadManager
				.Default(getActivity());
		List<DownloadTaskInfo> infoList = downloadManager
				.queryAllDownloadTasks();
		// Both branches end with rootLayout inside wrapper, because createEmptyDownloadManagerView
		// adds it itself.
		if (infoList == null || infoList.isEmpty()) {
			createEmptyDownloadManagerView();
		} else {
			this.adapter = new MyGenericAdapter(getActivity());
			genericList.setAdapter(adapter);
			List<DataHolder> holders = generateDataHolders(infoList);
			adapter.addDataHolders(holders);
			wrapper.addView(rootLayout);
		}

		return wrapper;
	}

	/**
	 * Builds the adapter rows: a group header followed by its tasks, with in-progress tasks before
	 * finished ones and each group left out when it has no tasks. For example, three tasks where
	 * only the second succeeded give five rows: a type 0 header numbered 2, tasks one and three, a
	 * type 1 header numbered 1, then task two. Within a group, tasks keep the query order.
	 */
	private List<DataHolder> generateDataHolders(
			List<DownloadTaskInfo> downloadTaskInfos) {
		Iterator<DownloadTaskInfo> iterator = downloadTaskInfos.iterator();
		List<DataHolder> holders = new ArrayList<DataHolder>();
		List<DataHolder> downloadings = new ArrayList<DataHolder>();
		List<DataHolder> finishings = new ArrayList<DataHolder>();
		// Cleared here so ids from an earlier query never survive a reload.
		mFinishedRecordIds.clear();

		while (iterator.hasNext()) {
			DownloadTaskInfo downloadTaskInfo = iterator.next();
			DownloadManagerContentDataHolder contentDataHolder = new DownloadManagerContentDataHolder(
					downloadTaskInfo, this);

			if (downloadTaskInfo.isSuccess()) {
				finishings.add(contentDataHolder);
				mFinishedRecordIds.add(downloadTaskInfo.dlDownloadId);

			} else {
				downloadings.add(contentDataHolder);
			}
		}

		int downloadNumber = downloadings.size();
		if (downloadNumber > 0) {
			DownloadManagerGroup group = new DownloadManagerGroup();
			// group type 0: tasks still downloading
			group.type = 0;
			group.number = downloadNumber;
			DataHolder groupDataHolder = new DownloadManagerGroupDataHolder(
					group, this);

			holders.add(groupDataHolder);
			holders.addAll(downloadings);
		}
		downloadNumber = finishings.size();
		if (downloadNumber > 0) {
			DownloadManagerGroup group = new DownloadManagerGroup();
			// group type 1: finished tasks
			group.type = 1;
			group.number = downloadNumber;
			DataHolder groupDataHolder = new DownloadManagerGroupDataHolder(
					group, this);

			holders.add(groupDataHolder);
			holders.addAll(finishings);
		}

		return holders;
	}

	/**
	 * Re-queries all tasks and switches between the list and the empty view in place; this relies
	 * on onCreateView having already set rootLayout and genericList.
	 */
	public void reloadDatas() {
		List<DownloadTaskInfo> infoList = DownloadManager
				.Default(getActivity()).queryAllDownloadTasks();
		// Runs even for an empty result, so the finished ids are cleared as well.
		List<DataHolder> holders = generateDataHolders(infoList != null ? infoList
				: new ArrayList<DownloadTaskInfo>());

		if (infoList == null || infoList.isEmpty()) {
			if (wrapper != null) {
				if (wrapper.getChildCount() > 0) {
					wrapper.removeAllViews();
				}
				createEmptyDownloadManagerView();
			}
		} else {
			// Coming back from the empty state: the placeholder is dropped and the list shown
			// again; a new adapter may be needed because the empty view nulls it.
			if (mEmptyWrapper != null) {
				rootLayout.removeView(mEmptyWrapper);
				mEmptyWrapper = null;
			}
			genericList.setVisibility(View.VISIBLE);
			if (adapter == null) {
				adapter = new MyGenericAdapter(getActivity());
				genericList.setAdapter(adapter);
			}
			adapter.setDataHolders(holders);
		}
	}

	/**
	 * Returns a new array of the ids from the last grouping; the array is empty before any
	 * grouping.
	 */
	public String[] getDownloadFinishedIds() {
		return mFinishedRecordIds.toArray(new String[mFinishedRecordIds.size()]);
	}

	/**
	 * Hides the list and drops the adapter so a later reload builds a new one. It then replaces
	 * any earlier placeholder with a centered empty view inside rootLayout and adds rootLayout to
	 * wrapper. Callers must empty wrapper first, because adding a view that already has a parent
	 * throws.
	 */
	private void createEmptyDownloadManagerView() {
		genericList.setVisibility(View.GONE);
		adapter = null;
		if (mEmptyWrapper != null) {
			rootLayout.removeView(mEmptyWrapper);
		}
		LinearLayout emptyWrapper = new LinearLayout(getActivity());
		emptyWrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		emptyWrapper.setGravity(Gravity.CENTER);
		View emptyView = createEmptyView();

		emptyWrapper.addView(emptyView);
		rootLayout.addView(emptyWrapper);
		mEmptyWrapper = emptyWrapper;
		wrapper.addView(rootLayout);
	}

	public static void setClickedDownloadButton(View view) {
		sClickedDownloadButton = view;
	}

	@Override
	public void onResult(boolean hasPermission) {
		if (hasPermission) {
			if (sClickedDownloadButton != null) {
				sClickedDownloadButton.performClick();
			}
		} else {
			Toast.makeText(
					getActivity(),
					R.string._permission_sdcard_denied_download_game,
					Toast.LENGTH_LONG).show();
		}
		sClickedDownloadButton = null;
	}
}
