/*
 * Lists the exchange records of the store id passed in the launching intent, in an expandable list
 * with pull-to-refresh and pull-to-load. getUrl, getParams_2, getMethod and getClazz describe the
 * GET request, and loadDataSuccess or loadDataError handle its outcome. currentPage and isRefresh
 * are shared by the pull listeners, the request parameters and the success handler. A refresh goes
 * back to page 1, a load-more asks for the page after the last one received, and only a successful
 * response moves the page on.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.UmiExchangeRecordAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.UmiExchangeRecListResponse;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.PrefrenceUtil;
import com.selnomex.widget.XEListView;

/**
 * 
 * 【火币兑换记录】
 */
public class UmiExchangeRecordAty extends BaseLoadingAty {
	
	private XEListView listView;
	private UmiExchangeRecordAdapter umiAdapter;
	private int currentPage = 1;
	private boolean isRefresh = true;
	private TextView tv_umi_record_empty;
	private int storeId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so storeId is already set if the base class starts the first
		// request while creating; a missing extra gives -1, which is sent as "-1".
		storeId = getIntent().getIntExtra("store_id", -1);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		View v = View.inflate(that, R.layout.activity_umi_record, null);
		tv_umi_record_empty = (TextView) v
				.findViewById(R.id.tv_umi_record_empty);
		tv_umi_record_empty.setText(getString(R.string._umi_exchange_record_empty));
		return v;
	}
	@Override
	public void initView() {
		setTitle(getString(R.string._umi_exchange_record));
		listView = (XEListView) findViewById(R.id.umi_record_list_view);
		listView.setEnabled(true);
		listView.setLastRefreshTime(PrefrenceUtil.getLastUpdateTime(
				UmiExchangeRecordAty.this, "choiceness_list_updatetime"));
		// Load-more stays off until a refreshing response reaches loadDataSuccess, which turns it
		// on.
		listView.setPullLoadEnable(false);// 关掉下拉分页的功能
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XEListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh always asks for the first page again and marks the result as a
				// replacement for the shown list.
				currentPage = 1;
				isRefresh = true;
				if (!AndroidUtils.isNetworkAvailable(UmiExchangeRecordAty.this)) {
					listView.stopRefresh();
					listView.stopLoadMore();
					hideLoadingView();
					Toast.makeText(
							UmiExchangeRecordAty.this,
							getString(R.string.no_net), Toast.LENGTH_SHORT)
							.show();
				} else {
					hideTextEmptyView();
					loadData();
				}
			}

			@Override
			public void onLoadMore() {
				if (!AndroidUtils.isNetworkAvailable(UmiExchangeRecordAty.this)) {
					listView.stopRefresh();
					listView.stopLoadMore();
					hideLoadingView();
					Toast.makeText(
							UmiExchangeRecordAty.this,
							getString(R.string.no_net), Toast.LENGTH_SHORT)
							.show();
				} else {
					// currentPage is left as is because loadDataSuccess already moved it past the
					// last page received.
					isRefresh = false;
					loadData();
				}
			}
		});
	}

	@Override
	public void initData() {
		umiAdapter = new UmiExchangeRecordAdapter(this);
		listView.setAdapter(umiAdapter);
		// With no network no request is sent, and the pull indicators are stopped so the list does
		// not stay in its loading state.
		if (!AndroidUtils.isNetworkAvailable(UmiExchangeRecordAty.this)) {
			listView.stopRefresh();
			listView.stopLoadMore();
			hideLoadingView();
			Toast.makeText(this, getString(R.string.no_net), Toast.LENGTH_SHORT)
					.show();
		} else {
			setLoadingView();
			loadData();
		}
	}

	@Override
	public void loadDataError(Throwable t) {
		hideLoadingView();
		hideTextEmptyView();
		listView.stopRefresh();
		listView.stopLoadMore();
		showToast("失败");
	}

	public void hideTextEmptyView() {
		tv_umi_record_empty.setVisibility(View.GONE);
	}

	public void showTextEmpty() {
		tv_umi_record_empty.setVisibility(View.VISIBLE);
	}

	@Override
	public void loadDataSuccess(Object t) {
		hideLoadingView();
		hideTextEmptyView();
		listView.stopRefresh();
		listView.stopLoadMore();
		UmiExchangeRecListResponse umiListResponse = (UmiExchangeRecListResponse) t;
		if (umiListResponse != null && umiListResponse.isSuccess()) {
			// Example: the first load asks for page 1 and leaves currentPage at 2, so the next
			// load-more asks for page 2; a null or failed response leaves the page unchanged, so
			// the same page is asked for again.
			currentPage += 1;
			umiAdapter.setDatas(umiListResponse, isRefresh);
			umiAdapter.notifyDataSetChanged();
		}
		// Every group is expanded after each response so the records under it show without a tap.
		int count = umiAdapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			listView.expandGroup(i);
		}
		if (isRefresh == true)// 刷新，打开下拉分页的功能
		{
			listView.setPullLoadEnable(true);
		}
		// On the last page load-more is switched off again, and the no-more footer is only set
		// when the list holds at least one group.
		if (umiListResponse != null && umiListResponse.data != null
				&& umiListResponse.data.end_page == true)// 已经没有刷新数据了,把分页头部改为终点信息
		{
			listView.setPullLoadEnable(false);
			if (umiAdapter != null && umiAdapter.groupList != null
					&& umiAdapter.groupList.size() > 0) {
				listView.setNoLoadFooterView(getResources().getString(
						R.string.xlistview_footer_hint_no_more), null);
			}
			listView.setFooterViewImage(false);
		}
		// An empty list shows the empty text and keeps load-more off, even after a refresh turned
		// it on above.
		if (umiAdapter.groupList.size() == 0) {
			showTextEmpty();
			listView.setPullLoadEnable(false);
		}
	}

	@Override
	public String getUrl() {
		return Url.USER_ORDERS;
	}

	@Override
	public OkParams getParams_2() {
		OkParams params = new OkParams();
		params.put("ut", UserCenter.user() == null ? null : UserCenter.user().ut);
		params.put("store_id", ""+storeId);
		params.put("page", "" + currentPage);
		params.put("nbr", "100");
		return params;
	}

	@Override
	public String getMethod() {
		return "get";
	}

	@Override
	public Class getClazz() {
		return UmiExchangeRecListResponse.class;
	}

}
