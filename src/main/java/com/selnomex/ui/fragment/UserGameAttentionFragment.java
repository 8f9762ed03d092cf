/*
 * Shows the games a user follows as a paged server list. The user is either another user passed in
 * the intent (isHideNav) or the logged-in user. Refreshes reset the maxs cursor to "0". Each
 * successful load stores the response in result, and initLoadMoreParams reads the next cursor from
 * it. A page that comes back empty but not last triggers one more load-more automatically. Login
 * events and the presence of a user switch between the list and a login or no-network message.
 */
package com.selnomex.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.AttentionGameListAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.GamesListResponse;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseListFragment;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.LogTools;
import com.selnomex.util.PrefrenceUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我关注的游戏列表
 */
public class UserGameAttentionFragment extends
        BaseListFragment<GamesListResponse> {
    public static final String TAG = "UserGameAttentionFragment";
    private View view;
    private Button btn_err;
    private ImageView iv_err;
    private TextView tv_err;
    private AttentionGameListAdapter attentionGameListAdapter;
    /**
     * The game total shown in tv_count. It is seeded from the "count" argument and kept by
     * setGameCount.
     */
    private int gameCount;
    /**
     * Paging cursor sent with each request: "0" for a refresh, otherwise the maxs value from the
     * previous response.
     */
    private String maxs = "0";
    /**
     * True when another user's list is shown. That user's id then comes from the intent and is not
     * replaced on login.
     */
    private boolean isHideNav;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers before super.onCreate, so the subscriber is already active when the base class
        // sets itself up.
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
     * Reacts only to LoginResultEvent; every other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event != null && event instanceof LoginResultEvent) {
            LoginResultEvent e = (LoginResultEvent) event;
            if (e.isSuccess) {
                // The switch has only a default branch, so every successful login result takes the
                // same path.
                switch (e.login_result_callback) {
                    default:
                        // On your own list the id is read again from stored user info, because the
                        // logged-in account may have changed.
                        if (!isHideNav) {
                            userId = UserCenter.getUserInfoFromSD().user_id;
                        }
                        getListView().setPullRefreshEnable(true);
                        getFl_content().setVisibility(View.GONE);
                        getListView().setVisibility(View.VISIBLE);
                        tv_count.setVisibility(View.VISIBLE);
                        doRefresh();
                        break;
                }
            } else {

                // Failed login: the list and count are hidden and the message container is shown.
                getFl_content().setVisibility(View.VISIBLE);
                getListView().setVisibility(View.GONE);
                tv_count.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void initView() {
        super.initView();
        // Builds the message panel (text, logo, no button) inside the content container and starts
        // with it hidden.
        view = View.inflate(getActivity(),
                R.layout.layout_videolist_content_top, null);
        tv_err = (TextView) view.findViewById(R.id.tv_err);
        iv_err = (ImageView) view.findViewById(R.id.iv_logo);
        iv_err.setImageResource(R.drawable.default_logo_small);
        btn_err = (Button) view.findViewById(R.id.btn_err);
        btn_err.setVisibility(View.GONE);
        getFl_content().addView(view);
        getFl_content().setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);
        // Shows the count passed in by the caller before the first load finishes.
        if (getArguments() != null && getArguments().containsKey("count")) {
            gameCount = getArguments().getInt("count");
            setGameCount(gameCount);
        }
        // Adds 5dp to the bottom padding on top of the existing padding.
        tv_count.setPadding(tv_count.getPaddingLeft(), tv_count.getPaddingTop(),
                tv_count.getPaddingRight(), tv_count.getPaddingBottom()
                        + AndroidUtils.dip2px(tv_count.getContext(), 5));
    }

    protected AttentionGameListAdapter getAttentionGameListAdapter() {
        return new AttentionGameListAdapter(getActivity());
    }

    @Override
    public void initData() {
        getNavigationBar().setVisibility(View.GONE);
        // isHideNav is read before the user id, because it decides whether the id comes from the
        // intent's "UserId" or from stored user info.
        isHideNav = getActivity().getIntent().getBooleanExtra("isHideNav",
                false);
        if (isHideNav) {
            userId = getActivity().getIntent().getStringExtra("UserId");
        } else {
            userId = UserCenter.getUserInfoFromSD().user_id;
        }
        hideLeftView(true);
        setTitle(R.string._title_game);
        attentionGameListAdapter = getAttentionGameListAdapter();
        getListView().setPullRefreshEnable(true);
        getListView().setPullLoadEnable(true);
        getListView().setVerticalScrollBarEnabled(false);
        getListView().setPadding(0, 0, 0, 0);
        getListView().setAdapter(attentionGameListAdapter);
        // Every scroll posts a Boolean to the EventBus saying whether the list sits at its top,
        // for other subscribers to react to.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                EventBus.getDefault().post(isAdapterViewAttach(view));
            }
        });
        getListView().setLastRefreshTime(
                PrefrenceUtil.getLastUpdateTime(getActivity(),
                        "game_list_updatetime"));
        tv_err.setText(R.string._tologin);
        // Another user's list loads without login. Your own list needs a logged-in user; otherwise
        // pull refresh and load-more are turned off and the login message shows.
        if (isHideNav || (UserCenter.isLogin() && UserCenter.user() != null)) {
            setLoadingView();
            doRefresh();
            // If the list is still empty right after starting the refresh and there is no network,
            // the no-network message replaces the list.
            if (attentionGameListAdapter.getCount() <= 0) {
                if (!AndroidUtils.isNetworkAvailable(getActivity())) {

                    getListView().setPullLoadEnable(false);
                    getListView().setVisibility(View.GONE);
                    tv_count.setVisibility(View.GONE);
                    tv_err.setText(R.string.no_net);
                    getFl_content().setVisibility(View.VISIBLE);
                }
            }

        } else {
            getListView().setPullRefreshEnable(false);
            getListView().setPullLoadEnable(false);
            getFl_content().setVisibility(View.VISIBLE);
            getListView().setVisibility(View.GONE);
            tv_count.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true for a null list, for a list with no children, or when the first visible child's
     * top is at or below the list's top edge. For example, a top of 0 gives true and a top of -12
     * gives false.
     */
    public boolean isAdapterViewAttach(AbsListView listView) {
        if (listView == null)
            return true;
        // 子View的数量大于0  
        if (listView.getChildCount() > 0) {
            // 第一个Item的顶部在视图中或者第一个条目距离顶部距离大于0  
            return listView.getChildAt(0).getTop() >= 0;
        }

        // 子View的数量为空
        return true;
    }

    /**
     * The text is shown only when count > 0 and the list is visible; otherwise it is hidden. The
     * count is stored in either case.
     */
    public void setGameCount(int count) {
        if (tv_count != null && getActivity() != null) {
            if (count > 0 && getListView().getVisibility() == View.VISIBLE) {
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText(getActivity().getString(
                        R.string._game_count_tip, count));
            } else {
                tv_count.setVisibility(View.GONE);
            }
        }
        gameCount = count;
    }

    @Override
    public String getUrl() {
        // For example, userId "42" gives HOSTNAME + "users/42/games".
        return Url.HOSTNAME + "users/" + userId + "/games";
    }

    @Override
    public OkParams getParams() {
        // The user token is sent only when a user object exists; otherwise null is passed.
        return HttpManager.getCommonMaxsListParams(maxs, null, UserCenter
                .user() == null ? null : UserCenter.user().ut);
    }

    @Override
    public void initLoadMoreParams() {
        // Takes the next cursor from the last stored response. A missing result or missing data
        // keeps the previous maxs.
        if (result != null && result.data != null) {
            LogTools.e("AAAA", "maxs:" + result.data.maxs);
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
     * The last response handed to onLoadSuccess; initLoadMoreParams reads its cursor.
     */
    GamesListResponse result;
    @Override
    public void onLoadSuccess(final GamesListResponse t , final boolean isRefresh) {
        // 本页为空且不是最后一页时（刷新除外），继续加载下一页
        if(!isRefresh && t != null && t.data != null && t.data.games != null&& t.data.games.size() == 0 && t.data.end_page != true){
            // Stored before onLoadMore so that the next request uses this page's maxs cursor and
            // moves past the empty page.
            result = t;
            onLoadMore(); //自动执行一次。
            return;
        }
        // Reached for refreshes and for non-empty or last pages only, so the loading view stays up
        // while empty pages are skipped.
        hideLoadingView();
        try {
            result = t;
            LogTools.e("AAA", "size:" + (result != null && result.data != null
                    && result.data.games != null ? result.data.games.size() : 0));
            try {
                // When the response has no games or a non-zero status, noData has already set up
                // the empty or footer state, and nothing is appended.
                if(noData(result, isRefresh))
                    return;

            } catch(Exception e){ }
				/* 如果是刷新数据，则清除之前的数据 */
            if (isRefresh) {
                // Saves the refresh time under the same "game_list_updatetime" key that initData
                // reads back.
                getListView().setLastRefreshTime(System.currentTimeMillis());
                PrefrenceUtil
                        .setLastUpdateTime(getActivity(),
                                "game_list_updatetime");
                // A refresh replaces the rows and turns load-more back on in case the last page
                // had turned it off.
                attentionGameListAdapter.clear();
                attentionGameListAdapter.appendData(result.data.games);
                getListView().setPullLoadEnable(true);
            } else {
                attentionGameListAdapter.appendData(result.data.games);
            }

            // The last page turns load-more off and shows the no-more footer without an image.
            if (result.data.end_page == true) {
                getListView().setPullLoadEnable(false);
                getListView().setNoLoadFooterView("没有更多数据了", null);
                getListView().setFooterViewImage(false);
            }
        } catch(Exception e){}
    }

    @Override
    public void onLoadError() {
        super.onLoadError();
        hideLoadingView();
    }

    /**
     * Returns false when the response has at least one game and status 0; in that case a refresh
     * also shows the game count tip. Any other response returns true and turns load-more off.
     */
    protected boolean noData(GamesListResponse result, boolean isRefresh) {
        if (result != null && result.data != null
                && result.data.games != null
                && result.data.games.size() > 0 && result.status == 0) {
            if (isRefresh) {
                if (gameCount > 0
                        && getListView().getVisibility() == View.VISIBLE) {

                    tv_count.setVisibility(View.VISIBLE);

                    tv_count.setText(getString(R.string._game_count_tip,
                            gameCount));
                }
            }
            return false;
        } else {
            getListView().setPullLoadEnable(false);
            // An empty refresh clears the list. Another user's list gets a footer message; your
            // own list gets the empty view and hint.
            if (isRefresh) {
                attentionGameListAdapter.clear();
                attentionGameListAdapter.notifyDataSetChanged();
                if (isHideNav) {
                    getListView().setNoLoadFooterView(
                            "TA还没关注游戏呢~",
                            null);
                    getListView().setFooterViewImage(true);
                } else {
                    showEmptyView(R.drawable.null_search);
                    setEmptyText(R.string._hint_not_attention_games);
                }
                tv_count.setVisibility(View.GONE);
            } else {
                // An empty load-more page shows the no-more footer. A page that has games but
                // failed on status shows the server's errmsg, and a missing response shows a
                // failure text.
                if (result != null && result.data != null) {
                    if (result.data.games == null || result.data.games.size() <= 0) {
                        getListView().setNoLoadFooterView(
                                getResources().getString(
                                        R.string.xlistview_footer_hint_no_more),
                                null);
                        getListView().setFooterViewImage(false);
                    } else {
                        getListView().setNoLoadFooterView(result.errmsg, null);
                    }
                } else {
                    getListView().setNoLoadFooterView("请求数据失败", null);
                }

            }
            return true;
        }
    }

    public void doRefresh() {
        // Resets the cursor before the refresh, so the first page is always requested.
        maxs = "0";
        if (getListView() != null) {
            onRefresh();
        }
    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void hideEmptyView() {

    }

    @Override
    public void onResume() {
        // Refreshes before super.onResume, so the list is reloaded on every resume.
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
        // Also reloads each time the page becomes visible, for example when the user switches to
        // it in a pager.
        if (isVisibleToUser) {
            doRefresh();
        }
    }
}
