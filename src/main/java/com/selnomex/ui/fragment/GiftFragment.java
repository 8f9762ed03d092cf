/*
 * Lists the current user's own gifts, requested through GiftEngine.getOwn with this fragment
 * passed in. initData turns off both pull-to-refresh and load-more and requests the data once.
 * onLoadSuccess asks for another page when a page is empty but not the last one. Otherwise noData
 * decides the footer for failed or empty results, and good data replaces or extends the adapter
 * contents. getListAdapter creates an adapter on demand, but initData always installs a new one.
 */
package com.selnomex.ui.fragment;

import android.view.View;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.BaseListAdapter;
import com.selnomex.adapter.GiftListAdapter;
import com.selnomex.bean.GiftsListResponse;
import com.selnomex.engine.GiftEngine;
import com.selnomex.ui.base.BaseListFragment;
import com.selnomex.util.PrefrenceUtil;

public class GiftFragment extends BaseListFragment<GiftsListResponse> {
    public boolean isRefresh = false;
    private GiftListAdapter presentListAdapter;
    /**
     * Last response received; an empty page that is not the last one is stored here before
     * onLoadMore is called.
     */
    private GiftsListResponse result;

    @Override
    public void initView() {
        super.initView();
        getNavigationBar().setVisibility(View.GONE);
    }

    @Override
    public void initData() {

        // Replaces any adapter that getListAdapter created earlier.
        presentListAdapter = new GiftListAdapter(getActivity(), getScreenWidth());
        getListView().setPullRefreshEnable(false);
        getListView().setPullLoadEnable(false);
        getListView().setVerticalScrollBarEnabled(false);
        getListView().setAdapter(presentListAdapter);
        // Hides the last-refresh time, because this list never records it as the video list does.
        getListView().setRefreshTimeHide(true);
        loadData();
    }

    @Override
    public BaseListAdapter getListAdapter() {
        if (presentListAdapter == null) {
            presentListAdapter = new GiftListAdapter(getActivity(), getScreenWidth());
        }
        return presentListAdapter;
    }

    @Override
    public void loadData() {
        GiftEngine.getOwn(this);
    }

    @Override
    public void onLoadSuccess(final GiftsListResponse t, boolean isRefresh) {

        // If the new page is empty and not the last, t is kept and another page is requested.
        if (t != null && t.data != null && t.data.gifts != null
                && t.data.gifts.size() == 0 && !t.data.end_page) {
            result = t;
            onLoadMore();
            return;
        }

        // An exception from noData is swallowed, and rendering goes on with the stored result.
        hideLoadingView();
        try {

            result = t;

            try {
                if (noData(result, isRefresh))
                    return;
            } catch (Exception e) {
            }

            // A refresh clears the list and stores the time under the "game_list_updatetime"
            // preference key; a load-more appends.
            if (isRefresh) {
                getListView().setLastRefreshTime(System.currentTimeMillis());
                PrefrenceUtil.setLastUpdateTime(getActivity(), "game_list_updatetime");
                presentListAdapter.clear();
                presentListAdapter.appendData(result.data.gifts);
                getListView().setPullLoadEnable(true);
            } else {
                presentListAdapter.appendData(result.data.gifts);
            }

            // The last page turns load-more off and shows the "no more" footer hint.
            if (result.data.end_page) {
                getListView().setPullLoadEnable(false);
                getListView().setNoLoadFooterView(
                        getResources().getString(R.string.xlistview_footer_hint_no_more), null);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Uses the same test as the video list: missing or empty gifts, or a nonzero status. On
     * refresh it clears the list but then turns load-more back on. On load-more it turns
     * pull-to-refresh on and sets the footer: the "no more" hint for an empty list, errmsg when
     * gifts exist with a status other than 131842, no change for that status, and a fixed failure
     * text when the response or its data is missing.
     */
    protected boolean noData(GiftsListResponse result, boolean isRefresh) {
        boolean reVal = false;

        if (result == null || result.data == null || result.data.gifts == null
                || result.data.gifts.size() <= 0 || result.status != 0) {
            reVal = true;
            getListView().setPullLoadEnable(false);
            if (isRefresh) {
                presentListAdapter.clear();
                presentListAdapter.notifyDataSetChanged();
                getListView().setPullLoadEnable(true);
            } else {
                getListView().setPullRefreshEnable(true);
                if (result != null && result.data != null) {
                    if (result.data.gifts == null || result.data.gifts.size() <= 0) {
                        getListView().setNoLoadFooterView(
                                getResources().getString(R.string.xlistview_footer_hint_no_more),
                                null);
                    } else if (result == null || result.status != 131842) {
                        getListView().setNoLoadFooterView(result.errmsg, null);
                    }
                } else {
                    getListView().setNoLoadFooterView("请求数据失败", null);
                }
            }
        }

        return reVal;
    }

}
