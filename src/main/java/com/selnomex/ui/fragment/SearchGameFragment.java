/*
 * Shows game search results for the keyword held in SearchAty.mKeyWord in a pull-to-refresh list
 * built on BaseListFragment. getUrl, getParams and getClazz give the base class the search
 * endpoint, its query and the response type, and each reply arrives in onLoadSuccess or
 * onLoadError. A refresh resets maxs and replaces the adapter's rows, while a load-more appends
 * them. Outside SearchAty, an empty page that is not the last one is skipped by requesting the
 * next page at once. A login prompt in the content frame is swapped with the list by
 * LoginResultEvent. The list refreshes on resume, when the fragment becomes visible and after a
 * successful login.
 */
package com.selnomex.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.SearchGameListAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.GamesListResponse;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.ui.SearchAty;
import com.selnomex.ui.base.BaseListFragment;
import com.selnomex.util.PrefrenceUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @classname SearchGameFragment
 * @description 搜索--游戏Fragment
 */

public class SearchGameFragment extends BaseListFragment<GamesListResponse>{
	public static final String TAG = "SearchGameFragment";
	private SearchGameListAdapter searchGameListAdapter;
    private View view;
    private TextView tv_err;
    private Button btn_err;

    /**
     * Paging cursor: set to "0" by doRefresh and initRefreshParams, and otherwise copied from the
     * stored response's data.maxs before a load-more.
     */
    private String maxs = "0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroy, so login events reach the fragment for as
		// long as it is created.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Handles only LoginResultEvent, on the main thread. The switch has just a default branch, so
	 * every login_result_callback value takes the same path: hide the prompt, show the list and
	 * refresh. A failed login shows the prompt in place of the list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Event event) {
		if (event != null && event instanceof LoginResultEvent) {
			LoginResultEvent e = (LoginResultEvent) event;
			if (e.isSuccess) {
				switch (e.login_result_callback) {
					default:
						getFl_content().setVisibility(View.GONE);
						getListView().setVisibility(View.VISIBLE);
						doRefresh();
						break;
				}

			} else {
				getFl_content().setVisibility(View.VISIBLE);
				getListView().setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void initView() {
		super.initView();
        // The inflated top layout becomes the login prompt, with its button hidden so only the
        // text set in initData shows. initData writes to tv_err, so it depends on initView having
        // run first.
        view = View.inflate(getActivity(), R.layout.layout_videolist_content_top, null);
        tv_err = (TextView) view.findViewById(R.id.tv_err);
        btn_err = (Button) view.findViewById(R.id.btn_err);
        btn_err.setVisibility(View.GONE);
        getFl_content().addView(view);
        getFl_content().setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
        getNavigationBar().setVisibility(View.GONE);
		hideLeftView(true);
		setTitle(R.string._title_game);
		searchGameListAdapter = new SearchGameListAdapter(getActivity());
        // Pull-to-refresh is on, and pull-to-load starts off.
        getListView().setPullRefreshEnable(true);
        getListView().setPullLoadEnable(false);
        getListView().setVerticalScrollBarEnabled(false);
        getListView().setAdapter(searchGameListAdapter);
		// The last refresh time is stored in preferences under "game_list_updatetime" and
		// rewritten by each successful refresh in onLoadSuccess.
		getListView().setLastRefreshTime(PrefrenceUtil.getLastUpdateTime(getActivity(),"game_list_updatetime"));
        tv_err.setText(R.string._tologin);
        setLoadingView();
        doRefresh();
	}

	@Override
	public String getUrl() {
		return Url.HOSTNAME + "search";
	}

	@Override
	public OkParams getParams() {

		// Sends the search type "game", the shared keyword and the user's token ut, or null when
		// nobody is logged in.
		return HttpManager.getSearchListParams("game", SearchAty.mKeyWord,UserCenter.user() == null ? null : UserCenter.user().ut);
	}

    @Override
    public void initLoadMoreParams() {
        // If no response has been stored yet, maxs keeps its current value.
        if(result != null && result.data != null) {
            maxs = result.data.maxs;
        }
    }

    @Override
    public void initRefreshParams() {
        maxs = "0";
    }

    @Override
	public Class getClazz() {
		return GamesListResponse.class;
	}
    /**
     * Last response received. onLoadSuccess sets it before skipping ahead or rendering, and
     * initLoadMoreParams reads its cursor.
     */
    GamesListResponse result;
	@Override
	public void onLoadSuccess(GamesListResponse t, boolean isRefresh) {
        // This tests the new response t. If that page held no games, was not the last page, and
        // the host is not SearchAty, t is stored and the next page is requested without being
        // shown.
        if(t != null && t.data != null && t.data.games != null
                && t.data.games.size() == 0 && !t.data.end_page && getActivity().getClass() != SearchAty.class){
            // Storing t before onLoadMore lets initLoadMoreParams, which reads result, pick up
            // this page's maxs. The loading and empty views are left as they are.
            result = t;
            onLoadMore();
        }else {
        	hideEmptyView();
        	hideLoadingView();

            // noData returns true once it has drawn the empty view or footer for a null, empty or
            // nonzero-status reply. Any exception it throws is swallowed and rendering continues.
            try {
            	result = t;
        		if (noData(result, isRefresh)) {
					return;
				}
            } catch (Exception e) {

            }
            try {
	            // A refresh clears the adapter before appending, so only this reply shows; a
	            // load-more appends. Example: with 10 rows shown, a refresh returning 5 leaves 5
	            // rows, and a later load-more returning 5 makes 10.
	            if (isRefresh) {
	                getListView().setLastRefreshTime(System.currentTimeMillis());
	                PrefrenceUtil.setLastUpdateTime(getActivity(), "game_list_updatetime");
	                searchGameListAdapter.clear();
	                searchGameListAdapter.appendData(result.data.games);
	                getListView().setPullLoadEnable(false);
	            } else {
	                searchGameListAdapter.appendData(result.data.games);
	            }

	            if (result.data.end_page) {
	                getListView().setPullLoadEnable(false);
	            }

	            // Inside the search screen, no further pages are loaded
	            if (!result.data.end_page && getActivity().getClass() == SearchAty.class) {
					getListView().setPullLoadEnable(false);
					// The no-more hint is shown without an image, the same footer used when a page
					// has no games.
					getListView().setNoLoadFooterView(getResources().getString(R.string.xlistview_footer_hint_no_more), null);
					getListView().setFooterViewImage(false);
				}
            } catch (Exception e) {

            }
        }
	}

	@Override
	public void onLoadError() {
		super.onLoadError();
		// Base error handling runs first, then the loading view is hidden.
		hideLoadingView();
	}

	/**
	 * A reply counts as empty when it, its data or its games is null, when games is empty, or when
	 * status is nonzero, and pull-to-load is turned off in every such case. On refresh, the
	 * adapter is cleared and the empty image and text are shown. On load-more only the footer
	 * changes: a failure text for a missing reply or data, the no-more hint for no games, and
	 * otherwise errmsg for a nonzero status with games present.
	 */
	protected boolean  noData(GamesListResponse result, boolean isRefresh) {
		if(result == null || result.data == null || result.data.games == null || result.data.games.size() <= 0
				|| result.status != 0) {
			getListView().setPullLoadEnable(false);
            if(isRefresh){
                searchGameListAdapter.clear();
                searchGameListAdapter.notifyDataSetChanged();
                showEmptyView(R.drawable.null_search);
                setEmptyText("啊哦，没有找到相关游戏~~");
            }else {
				if(result == null || result.data == null){
					getListView().setNoLoadFooterView("请求数据失败", null);
				}else {
					if(result.data.games == null || result.data.games.size() <= 0){
						getListView().setNoLoadFooterView(getResources().getString(R.string.xlistview_footer_hint_no_more), null);
						getListView().setFooterViewImage(false);
					}else{
						getListView().setNoLoadFooterView(result.errmsg, null);
					}
				}
            }
            return true;
		}
		return false;
	}

    /**
     * Resets the cursor and refreshes only once the list view exists. Calls made earlier, from
     * onResume, setUserVisibleHint or an event, do nothing.
     */
    public void doRefresh() {
		maxs = "0";
		if(getListView() != null) {
			onRefresh();
		}
    }

	@Override
	public void onResume() {
		// The refresh starts before super.onResume. Page start and end are reported to
		// MobclickAgent under the class name, paired across onResume and onPause.
		doRefresh();
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            doRefresh();
        }
    }
}
