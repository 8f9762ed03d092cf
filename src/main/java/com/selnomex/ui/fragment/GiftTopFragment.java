/*
 * Shows the users ranked on one author's gift list, with the author id taken from the argument
 * bundle written by newInstance. initView adds a bold, centered title header that cannot be
 * selected, and initData shows the loading view and calls loadData. A request goes to
 * GiftEngine.top only when noNetwork is false. Each successful load replaces the adapter contents.
 * Empty, failed and error results all pass through noData, which hides the loading view and shows
 * the empty footer only when the adapter holds nothing.
 */
package com.selnomex.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.BaseListAdapter;
import com.selnomex.adapter.GiftTopAdapter;
import com.selnomex.bean.UserListResponse;
import com.selnomex.engine.GiftEngine;
import com.selnomex.ui.base.BaseListFragment;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.StringUtils;

/**
 * 礼物排行榜
 */
public class GiftTopFragment extends BaseListFragment<UserListResponse> {
    private static final String KEY_AUTHOR_ID = "author_id";

    public static GiftTopFragment newInstance(String authorId) {
        Bundle args = new Bundle();
        args.putString(KEY_AUTHOR_ID, authorId);
        GiftTopFragment fragment = new GiftTopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private GiftTopAdapter mAdapter;

    private String author_id;

    /**
     * Reads the id from the arguments while the cached value is null or empty, so a later call
     * still finds it after the first one caches it.
     */
    public String getAuthorId() {
        if (StringUtils.isEmpty(author_id)) {
            Bundle args = getArguments();
            if (args != null) {
                author_id = args.getString(KEY_AUTHOR_ID);
            }
        }
        return author_id;
    }

    @Override
    public BaseListAdapter getListAdapter() {
        if (mAdapter == null)
            mAdapter = new GiftTopAdapter(getActivity());
        return mAdapter;
    }

    @Override
    public void initView() {
        super.initView();
        getNavigationBar().setVisibility(View.GONE);

        TextView headerView = new TextView(getContext());
        headerView.setText(R.string._gift_top_list_title);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        headerView.setGravity(Gravity.CENTER);
        headerView.getPaint().setFakeBoldText(true);
        headerView.setTextColor(getResources().getColor(R.color.color_gift_top_list_title));
        // The header row is 54 dp tall, converted to pixels for the current screen.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AndroidUtils.dip2px(getActivity(), 54));
        headerView.setLayoutParams(param);
        // Passing false makes the header unselectable, so it does not act like a ranked row.
        getListView().addHeaderView(headerView, null, false);
        getListView().setPadding(0, 0, 0, 0);
    }

    @Override
    public void initData() {
        super.initData();
        setLoadingView();
        loadData();
    }

    @Override
    public void loadData() {
        if (!noNetwork()) {
            // Clears any earlier empty footer before the new request goes out.
            hideEmptyView();
            GiftEngine.top(getAuthorId(), "1", "1000", this);
        }
    }

    @Override
    public void onLoadError() {
        super.onLoadError();
        // Passing null sends the error into the empty path: the loading view is hidden, and the
        // empty footer appears only if no rows are shown.
        noData(null);
    }

    @Override
    public void onLoadSuccess(UserListResponse t, boolean isRefresh) {
        // The adapter is cleared first, so each result replaces the list; on a failed response the
        // count is then 0, and noData always shows the empty footer.
        mAdapter.clear();
        if (!noData(t)) {
            mAdapter.appendData(t.data.users);
        }
        mAdapter.notifyDataSetChanged();
    }

    private boolean noData(UserListResponse t) {
        hideLoadingView();
        boolean noData;
        if (t == null || !t.isSuccess() || t.data == null || t.data.users == null
                || t.data.users.isEmpty()) {
            // After an error, rows already in the list are kept and the empty footer is not shown.
            if (mAdapter.getCount() <= 0)
                showEmptyView();
            noData = true;
        } else
            noData = false;
        return noData;
    }

    @Override
    public void showEmptyView() {
        getListView().setFooterViewImage(true);
        getListView().setNoLoadFooterView(getString(R.string._gift_top_empty), null);
    }

    @Override
    public void hideEmptyView() {
        getListView().setFooterViewImage(false);
        getListView().setNoLoadFooterView(null, null);
    }
}
