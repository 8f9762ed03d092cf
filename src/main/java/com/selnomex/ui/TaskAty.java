/*
 * Loads the current user's task list from Url.TASK, sending the user token as "ut", and shows it
 * in an expandable list. Every group is expanded after loading and cannot be collapsed, and pull
 * refresh and load-more are both off. deleteTask lets the adapter remove a novice task from the
 * cached response and redraw.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.TaskAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.TaskBean;
import com.selnomex.bean.TaskListResponse;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.PrefrenceUtil;
import com.selnomex.widget.XEListView;

import java.util.ArrayList;
import java.util.List;

public class TaskAty extends BaseLoadingAty {
	private XEListView listView;
	private TaskAdapter taskAdapter;
	private TaskListResponse taskListResponse;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(that, R.layout.activity_task, null);
	}

	@Override
	public void initView() {
		setTitle(getString(R.string._task_title));

		listView = (XEListView) findViewById(R.id.task_list_view);
		listView.setEnabled(true);
		// Reuses the time stored under the choiceness list key for the list's last-refresh label.
		listView.setLastRefreshTime(PrefrenceUtil.getLastUpdateTime(this, "choiceness_list_updatetime"));
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				List<Object> list = new ArrayList<>();
				list.add(parent);
				list.add(v);
				list.add(Integer.valueOf(groupPosition));
				list.add(Long.valueOf(id));
				MobileDispatcher.monitorListener(list, "com/selnomex/ui/TaskAty$1", "onGroupClick",
						"onGroupClick(Landroid/widget/ExpandableListView;Landroid/view/View;IJ)Z");
				return true;// true 无法收起
			}
		});
	}

	@Override
	public void initData() {
		taskAdapter = new TaskAdapter(this);
		listView.setAdapter(taskAdapter);
		setLoadingView();
		loadData();
	}

	@Override
	public void loadDataError(Throwable t) {
		hideLoadingView();
		showToast("失败");
	}

	@Override
	public void loadDataSuccess(Object t) {
		hideLoadingView();
		// The response is kept for deleteTask. A null response leaves the adapter's earlier data
		// in place.
		taskListResponse = (TaskListResponse) t;
		if (taskListResponse != null) {
			taskAdapter.setDatas(taskListResponse);
			taskAdapter.notifyDataSetChanged();
		}
		// Expands every group the adapter now reports, including after a null response.
		int groupCount = taskAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	public String getUrl() {
		return Url.TASK;
	}

	@Override
	public OkParams getParams_2() {
		OkParams params = new OkParams();
		// A logged-out user sends null as the token.
		params.put("ut", UserCenter.user() == null ? null : UserCenter.user().ut);
		return params;
	}

	@Override
	public String getMethod() {
		return "get";
	}

	@Override
	public Class getClazz() {
		return TaskListResponse.class;
	}

	/**
	 * Requires a loaded response with data. It removes the item from the novice task list and
	 * rebinds the adapter to that response.
	 */
	public void deleteTask(TaskBean item) {
		taskListResponse.data.novice_tasks.remove(item);
		taskAdapter.setDatas(taskListResponse);
		taskAdapter.notifyDataSetChanged();
	}

}
