/*
 * Lists the user's trade log records in an expandable list with pull-to-refresh and pull-to-load,
 * fetched by GET from Url.CREDIT_GOLD_LOG and parsed as UmiLogListResponse. currentPage and
 * isRefresh are shared by the pull listeners, getParams_2 and loadDataSuccess. A refresh resets to
 * page 1, a load-more asks for the next page, and only a successful response advances the page.
 */
package com.selnomex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.UmiRecordAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.UmiLogListResponse;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.PrefrenceUtil;
import com.selnomex.widget.XEListView;

/**
 * 
 * 【火币交易记录】
 */
public class UmiTradeRecordAty extends BaseLoadingAty {
	private XEListView listView;
	private UmiRecordAdapter umiAdapter;
	private int currentPage = 1;
	private boolean isRefresh = true;
	private TextView tv_umi_record_empty;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		View v = View.inflate(that, R.layout.activity_umi_record, null);
		tv_umi_record_empty = (TextView) v
				.findViewById(R.id.tv_umi_record_empty);
		return v;
	}

	@Override
	public void initView() {
		setTitle(getString(R.string._umi_trade_record));
		listView = (XEListView) findViewById(R.id.umi_record_list_view);
		listView.setEnabled(true);
		listView.setLastRefreshTime(PrefrenceUtil.getLastUpdateTime(
				UmiTradeRecordAty.this, "choiceness_list_updatetime"));
		// Load-more stays off until a refreshing response reaches loadDataSuccess, which turns it
		// on.
		listView.setPullLoadEnable(false);// 关掉下拉分页的功能
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XEListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh always starts again from the first page and marks the result as a
				// replacement for the shown list.
				currentPage = 1;
				isRefresh = true;
				if (!AndroidUtils.isNetworkAvailable(UmiTradeRecordAty.this)) {
					listView.stopRefresh();
					listView.stopLoadMore();
					hideLoadingView();
					Toast.makeText(
							UmiTradeRecordAty.this,
							getString(R.string.no_net), Toast.LENGTH_SHORT)
							.show();
				} else {
					// The empty text is not hidden here; it stays until the response or error
					// handler hides it.
					loadData();
				}
			}

			@Override
			public void onLoadMore() {
				if (!AndroidUtils.isNetworkAvailable(UmiTradeRecordAty.this)) {
					listView.stopRefresh();
					listView.stopLoadMore();
					hideLoadingView();
					Toast.makeText(
							UmiTradeRecordAty.this,
							getString(R.string.no_net), Toast.LENGTH_SHORT)
							.show();
				} else {
					// currentPage already points past the last page received, because
					// loadDataSuccess advanced it.
					isRefresh = false;
					loadData();
				}
			}
		});
	}

	@Override
	public void initData() {
		umiAdapter = new UmiRecordAdapter(this);
		listView.setAdapter(umiAdapter);
		// With no network no request is sent, and the pull indicators are stopped so the list does
		// not stay in its loading state.
		if (!AndroidUtils.isNetworkAvailable(UmiTradeRecordAty.this)) {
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
		UmiLogListResponse umiListResponse = (UmiLogListResponse) t;
		if (umiListResponse != null && umiListResponse.isSuccess()) {
			// Example: the first load asks for page 1 and leaves currentPage at 2, so a load-more
			// then asks for page 2; a null or failed response keeps the page, so the same page is
			// asked for again.
			currentPage += 1;
			umiAdapter.setDatas(umiListResponse, isRefresh);
			umiAdapter.notifyDataSetChanged();
		}
		// Every group is expanded after each response so its records show without a tap.
		int count = umiAdapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			listView.expandGroup(i);
		}
		if (isRefresh == true)// 刷新，打开下拉分页的功能
		{
			listView.setPullLoadEnable(true);
		}
		// On the last page load-more is switched off, and the no-more footer is only set when
		// there is at least one group.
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
		// Only the empty text is shown here; load-more keeps whatever state the checks above left
		// it in.
		if (umiAdapter.groupList.size() == 0) {
			showTextEmpty();
		}
	}

	@Override
	public String getUrl() {
		return Url.CREDIT_GOLD_LOG;
	}

	@Override
	public OkParams getParams_2() {
		OkParams params = new OkParams();
		params.put("ut", UserCenter.user() == null ? null : UserCenter.user().ut);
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
		return UmiLogListResponse.class;
	}

}
