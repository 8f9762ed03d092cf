/*
 * Drives a pull-to-refresh XListView and allows only one data request at a time. initView binds
 * the views from base_list_layout, and initData attaches whatever adapter getListAdapter supplies.
 * The list's refresh and load-more callbacks set isRefresh and then call loadData, which checks
 * the activity, the network and the in-flight flag, lets the subclass set paging parameters, and
 * hands off to the superclass request. The success and error callbacks stop both list indicators,
 * clear the flag and forward to onLoadSuccess or onLoadError. The empty-state views are looked up
 * lazily and cached.
 */
package com.selnomex.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.BaseListAdapter;
import com.selnomex.bean.BaseResponse;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.AnimationUtil;
import com.selnomex.widget.ConfirmDialog;
import com.selnomex.widget.ConfirmDialog2;
import com.selnomex.widget.XListView;

/**
 * 具有下拉刷新能力的ListView
 *
 * @param <T>
 */
public class BaseListFragment<T extends BaseResponse> extends BaseTitleFragment<T> implements XListView.IXListViewListener {
	protected View new_main_layout;
	protected XListView listview;
	protected TextView tv_count;
	private TextView mMarkedToastTxtView;
	
	/**
	 * Read by loadData to choose refresh or load-more parameters and passed to onLoadSuccess;
	 * reset to false after every completed request.
	 */
	public boolean isRefresh = false;
	private BaseListAdapter adapter;
	private View empty;
	private TextView tv_empty;
	
	/**
	 * Blocks overlapping requests: set just before super.loadData and cleared only in
	 * loadDataSuccess or loadDataError.
	 */
	private boolean isRequesting = false;
	
	private FrameLayout fl_content;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.base_list_layout, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void initView() {
		initListView(getView());
		tv_count = (TextView) getView().findViewById(R.id.tv_count);
		// Dropping the cached empty views makes getEmptyView and getEmptyTextView look them up
		// again from the current view.
		empty = null;
		tv_empty = null;
	}
	
	@Override
	public void initData() {
		adapter = getListAdapter();
		// getListAdapter returns null here, so a subclass that does not override it gets no
		// adapter.
		if (adapter != null)
			listview.setAdapter(adapter);
	}
	
	public void initListView(View view) {
		new_main_layout = view.findViewById(R.id.new_main_layout);
		mMarkedToastTxtView = (TextView) view.findViewById(R.id.marked_toast);
		fl_content = (FrameLayout) view.findViewById(R.id.fl_content);
		listview = (XListView) view.findViewById(R.id.listview);
		listview.setXListViewListener(this);
		// Load-more starts disabled; a subclass turns it on through getListView().
		listview.setPullLoadEnable(false);
		listview.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public View getNew_main_layout() {
		return new_main_layout;
	}
	
	public XListView getListView() {
		return listview;
	}

	public BaseListAdapter getListAdapter() {
		return null;
	}

	@Override
	public void onRefresh() {
		// While a request is in flight the flag is left as it is, so a running load-more is not
		// relabelled as a refresh; loadData then returns early.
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
		if (getActivity() == null) {
			return;
		}

		if (noNetwork()) {
			return;
		}

		// This runs before the in-flight check, so the empty view is hidden even when a duplicate
		// call is dropped.
		hideEmptyView();
		if (isRequesting) {
			return;
		}
		
		if (isRefresh) {
			initRefreshParams();
		} else {
			initLoadMoreParams();
		}
		
		isRequesting = true; // 正在请求
		super.loadData();
	}
	
	@Override
	public void loadDataError(Throwable t) {
		super.loadDataError(t);
		listview.stopLoadMore();
		listview.stopRefresh();
		isRequesting = false; // 清除正在请求
		isRefresh = false;
		onLoadError();
	}
	
	@Override
	public void loadDataSuccess(T t) {
		super.loadDataSuccess(t);
		listview.stopLoadMore();
		listview.stopRefresh();
		isRequesting = false; // 清除正在请求
		// onLoadSuccess sees the mode of the request that just finished, for example true after a
		// pull-down, so a subclass can replace the list instead of appending to it.
		onLoadSuccess(t, isRefresh);
		isRefresh = false;
	}
	
	/**
	 * 判断是否有网路
	 */
	protected boolean noNetwork(){
		// With no network, no response callback will arrive, so this stops both indicators and
		// hides the loading view itself; isRequesting is never set on this path.
		if (!AndroidUtils.isNetworkAvailable(getActivity())) {
			getListView().stopRefresh();
			getListView().stopLoadMore();
			hideLoadingView();
			showToast(R.string.no_net);
			showEmptyView();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 设置刷新的参数
	 */
	public void initRefreshParams() {}
	
	/**
	 * 设置加载更多的参数
	 */
	public void initLoadMoreParams() {}
	
	/**
	 * 加载成功回调
	 */
	public void onLoadSuccess(T t, boolean isRefresh) {}
	
	/**
	 * 加载失败回调
	 */
	public void onLoadError() {}
	
	public XListView getFragmentListView(){
		return this.getListView();
	}
	
	/**
	 * 标记
	 */
	public void markedToastAnimation(String markedToast){
		mMarkedToastTxtView.setClickable(false);
		if (getActivity() != null) {
			AnimationUtil.downAnimation(getActivity(), mMarkedToastTxtView, markedToast);
		}
	}

	public FrameLayout getFl_content() {
		return fl_content;
	}

	public void setFl_content(FrameLayout fl_content) {
		this.fl_content = fl_content;
	}
	
	public void hideEmptyView() {
		if (getEmptyView() != null) {
			getEmptyView().setVisibility(View.GONE);
		}
	}
	
	public void showEmptyView() {
		if (getEmptyView() != null) {
			getEmptyView().setVisibility(View.VISIBLE);
		}
	}
	
	public void showEmptyView(int img) {
		if (getEmptyView() != null) {
			((ImageView)getEmptyView().findViewById(R.id.iv_empty)).setImageResource(img);
			getEmptyView().setVisibility(View.VISIBLE);
		}
	}
	
	protected void setEmptyText(CharSequence text) {
		if (getEmptyTextView() != null) {
			getEmptyTextView().setText(text);
		}
	}

	protected void setEmptyText(int resId) {
		if (getEmptyTextView() != null) {
			getEmptyTextView().setText(resId);
		}
	}

	protected View getEmptyView() {
		if (empty == null) {
			// Gives null while the fragment has no view, and the null is not kept, so a later call
			// tries the lookup again.
			empty = getView() == null ? null : getView().findViewById(R.id.rl_empty);
		}
		return empty;
	}
	
	protected TextView getEmptyTextView() {
		if (tv_empty == null) {
			tv_empty = getView() == null ? null : (TextView) getView().findViewById(R.id.tv_empty);
		}
		return tv_empty;
	}
	
	protected void setListviewPaddingTop(int top) {
		listview.setPadding(listview.getPaddingLeft(), top, listview.getPaddingRight(), listview.getPaddingBottom());
	}
	
    private ConfirmDialog dialog;
    protected void showConfirm(Context context, int titleId, int msgResId, ConfirmDialog.OnClickListener listener){
        // The dialog type is decided on the first call: if the first titleId is 0, a plain
        // ConfirmDialog is kept and titles passed later are ignored.
        if (dialog == null) {
            if (titleId > 0){
                dialog = new ConfirmDialog2(context);
            }else{
                dialog = new ConfirmDialog(context);
            }
        }
        
        dialog.setMessage(msgResId);
        if (dialog instanceof ConfirmDialog2){
            ((ConfirmDialog2)dialog).setTitle(titleId);
        }
        dialog.setOnClickListener(listener);
        dialog.show();
    }
	
}
