/*
 * Base for fragments that page data into an XEListView expandable list, with the same request
 * cycle as the waterfall version. onRefresh and onLoadMore set isRefresh and call loadData, which
 * checks the network, runs initRefreshParams or initLoadMoreParams, sets isRequesting and passes
 * the request to BaseTitleFragment. Replies stop both indicators, clear the flags, and on success
 * reach onLoadSuccess with the refresh flag. The empty-view helpers do nothing when the fragment
 * has no view.
 */
package com.selnomex.ui.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.yiyue.R;
import com.selnomex.bean.BaseResponse;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.AnimationUtil;
import com.selnomex.widget.XEListView;

public class BaseXEListFragment<T extends BaseResponse> extends
		BaseTitleFragment<T> implements
		XEListView.IXListViewListener {

	private BaseExpandableListAdapter adapter;
	private TextView mMarkedToastTxtView;
	private TextView tv_empty;
	private FrameLayout fl_content;

	/**
	 * True only for a refresh started while no request was running; cleared after each reply.
	 */
	public boolean isRefresh = false;

	private XEListView listview;
	private View new_main_layout;
	private View empty;
	/**
	 * Protected so subclasses can read or reset the in-flight guard that loadData checks.
	 */
	protected boolean isRequesting = false;

	public BaseXEListFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.base_elist_layout, container,
				false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initView() {
		// getView() must be non-null here, since initListView reads child views from it.
		initListView(getView());
	}

	@Override
	public void initData() {
		adapter = getListAapter();
		// Subclasses supply the expandable adapter; with null, no adapter is set.
		if (adapter != null) {
			listview.setAdapter(adapter);
		}
	}

	public void initListView(View view) {
		new_main_layout = view.findViewById(R.id.new_main_layout);
		mMarkedToastTxtView = (TextView) view.findViewById(R.id.marked_toast);
		fl_content = (FrameLayout) view.findViewById(R.id.fl_content);
		listview = (XEListView) view
				.findViewById(R.id.elistview);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(false);
		listview.setBackgroundColor(Color.TRANSPARENT);
	}

	public View getNew_main_layout() {
		return new_main_layout;
	}

	public XEListView getXListView() {
		return listview;
	}

	public BaseExpandableListAdapter getListAapter() {
		return null;
	}

	@Override
	public void onRefresh() {
		// A pull during a running request leaves the flag unchanged, and loadData then sends
		// nothing.
		if (!isRequesting) {
			isRefresh = true;
		}
		loadData();
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		loadData();
	}

	@Override
	public void loadData() {
		if (getActivity() != null) {
			// Offline, the indicators stop and a toast and the empty view are shown; no request is
			// sent.
			if (!AndroidUtils.isNetworkAvailable(getActivity())) {
				getXListView().stopRefresh();
				getXListView().stopLoadMore();

				hideLoadingView();
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.no_net),
						Toast.LENGTH_SHORT).show();

				showEmptyView();
			} else {
				hideEmptyView();
				if (!isRequesting) {
					// The parameter hook runs before isRequesting is set, so the parameters are
					// ready for this request.
					if (isRefresh) {
						initRefreshParams();
					} else {
						initLoadMoreParams();
					}
					isRequesting = true;
					super.loadData();
				}
			}
		}
	}

	@Override
	public void loadDataError(Throwable t) {
		super.loadDataError(t);
		listview.stopLoadMore();
		listview.stopRefresh();

		// Clearing both flags lets the next pull or scroll send a request.
		isRequesting = false;
		isRefresh = false;
	}

	@Override
	public void loadDataSuccess(T t) {
		super.loadDataSuccess(t);
		listview.stopLoadMore();
		listview.stopRefresh();

		isRequesting = false;
		// The refresh flag is passed on before it is cleared, so the subclass can replace or
		// append.
		if (isRefresh) {

			onLoadSuccess(t, true);
		} else {
			onLoadSuccess(t, false);
		}
		isRefresh = false;
	}

	public void initRefreshParams() {
	}

	public void initLoadMoreParams() {
	}

	public void onLoadSuccess(Object t, boolean isRefresh) {
	}

	public XEListView getFragmentListView() {
		return getXListView();
	}

	/**
	 * 显示喜欢
	 * 
	 * @param content
	 */
	public void markedToastAnimation(String content) {
		// Taps on the toast view are ignored; the animation is skipped once detached from the
		// activity.
		mMarkedToastTxtView.setClickable(false);
		if (getActivity() != null)
			AnimationUtil.downAnimation(getActivity(), mMarkedToastTxtView,
					content);
	}

	public FrameLayout getFl_content() {
		return fl_content;
	}

	public void setFl_content(FrameLayout fl_content) {
		this.fl_content = fl_content;
	}

	protected void hideEmptyView() {

		// Skips the lookup when the fragment has no view, so it is harmless after the view is
		// destroyed.
		if(getView() != null){
			empty = getView().findViewById(R.id.rl_empty);
			if (empty != null)
				empty.setVisibility(View.GONE);
		}
	}

	public void showEmptyView() {

		if(getView() != null){
			empty = getView().findViewById(R.id.rl_empty);
			if (empty != null)
				empty.setVisibility(View.VISIBLE);
		}
	}

	protected void setEmptyText(int resId) {

		if(getView() != null){
			tv_empty = (TextView) getView().findViewById(R.id.tv_empty);
			if (tv_empty != null)
				tv_empty.setText(resId);
		}
	}
}
