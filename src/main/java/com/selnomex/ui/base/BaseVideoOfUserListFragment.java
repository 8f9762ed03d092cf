/*
 * Shows a paged list of one user's videos (their own uploads, history, favourites or live replays,
 * chosen by getType) with a count line above it and a prompt container used for the sign-in and
 * no-network messages. initData picks the user id, builds the adapter and either shows the prompt
 * or calls doRefresh; the response comes back through onLoadSuccess, which hands empty or failed
 * pages to noData. The paging cursor maxs is shared state: getParams sends it, initRefreshParams
 * and doRefresh reset it to "0", and initLoadMoreParams takes it from the last stored response.
 * EventBus is registered in onCreate and unregistered in onDestroy, so login changes arriving in
 * between switch the list and the prompt.
 */
package com.selnomex.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.VideoListAdapter;
import com.selnomex.adapter.holder.VideoCellSmall;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.UserBean;
import com.selnomex.bean.VideosListResponse;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.LoginStateEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.ui.LiveAuthorLeavingActivity;
import com.selnomex.ui.fragment.LiveAuthorLeavingFragment;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.LogTools;
import com.selnomex.util.PrefrenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseVideoOfUserListFragment extends BaseListFragment<VideosListResponse> {

    public static final String TAG = "BaseVideoOfGameListFragment";
    protected TextView tv_count;
    private TextView tv_err;
    private ImageView iv_err;
    private Button btn_err;
    protected VideoListAdapter videoListAdapter;
    /**
     * Last response received; its data.maxs becomes the cursor for the next page.
     */
    private VideosListResponse result;

    /**
     * Paging cursor sent with every request; "0" asks for the first page.
     */
    private String maxs = "0";

    /**
     * Count shown in tv_count. It comes from the "count" argument or setVideoCount and is kept
     * even when the text is hidden, so noData can show it on a later refresh.
     */
    protected int videoCount;

    /**
     * True means the user id comes from the host activity's intent instead of the signed-in user.
     * It also turns off the delete button and the sign-in prompt, and picks a footer message for
     * an empty list.
     */
    private boolean isHideNav;
    private String userId;
    private View view;

    public BaseVideoOfUserListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.base_video_fragment, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A successful LoginStateEvent shows the list and count, hides the prompt and reloads from the
     * first page. A failed one hides the list and count and shows the prompt container filled in
     * initView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event){
        if(event != null) {
            if (event instanceof LoginResultEvent) {
                LoginResultEvent e = (LoginResultEvent) event;
                if (e.isSuccess) {
                }
            }else if(event instanceof LoginStateEvent){
                LoginStateEvent e = (LoginStateEvent) event;
                if(e.isSuccess){
                    getListView().setPullRefreshEnable(true);
                    getListView().setVisibility(View.VISIBLE);
                    tv_count.setVisibility(View.VISIBLE);
                    getFl_content().setVisibility(View.GONE);
                    setLoadingView();
                    doRefresh();
                }else{
                    getListView().setVisibility(View.GONE);
                    tv_count.setVisibility(View.GONE);
                    getFl_content().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The text is set only when views and activity exist, count > 0 and the list is visible. For
     * example, a count of 3 with the list shown fills the tip with 3, while 0 hides it. videoCount
     * is stored in every case.
     */
    public void setVideoCount(int count) {
        if (tv_count != null && getActivity() != null) {
            if (count > 0 && getListView().getVisibility() == View.VISIBLE) {
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText(getActivity().getString(R.string._video_count_tip, count));
            } else {
                tv_count.setVisibility(View.GONE);
            }
        }
        videoCount = count;
    }

    @Override
    public void initView() {
        super.initView();
        // Prompt layout, added to fl_content and kept hidden until the user is signed out or
        // offline. Its button is never shown here.
        view = View.inflate(getActivity(), R.layout.layout_videolist_content_top, null);
        tv_err = (TextView) view.findViewById(R.id.tv_err);
        iv_err = (ImageView) view.findViewById(R.id.iv_logo);
        iv_err.setImageResource(R.drawable.default_logo_small);
        btn_err = (Button) view.findViewById(R.id.btn_err);
        btn_err.setVisibility(View.GONE);

        // Read from the fragment's root view, so this must run after onCreateView has returned a
        // view.
        tv_count = (TextView) getView().findViewById(R.id.tv_count);
        getFl_content().addView(view);
        getFl_content().setVisibility(View.GONE);
        getListView().setVisibility(View.VISIBLE);

        if (getArguments() != null && getArguments().containsKey("count")) {
            videoCount = getArguments().getInt("count");
            setVideoCount(videoCount);
        }
        // Adds 5dp, converted to pixels, on top of the bottom padding the view already has.
        tv_count.setPadding(tv_count.getPaddingLeft(), tv_count.getPaddingTop(), tv_count.getPaddingRight(), tv_count.getPaddingBottom() + AndroidUtils.dip2px(tv_count.getContext(), 5));
    }

    /**
     * Factory that subclasses may override. The delete button depends on the list type and
     * isHideNav, and the delete listener comes from getOnVideoDeleteClickLister.
     */
    protected VideoListAdapter getVideoListAdapter() {
        return new VideoListAdapter(getActivity(), getScreenWidth(), isShowDeleteButton(), getOnVideoDeleteClickLister());
    }

    @Override
    public void initData() {
        getNavigationBar().setVisibility(View.GONE);
        // Replay lists always read the user from the intent, whatever the "isHideNav" extra says.
        if (getType() == VideoOfUserListType.UserLiveReplayVideos) {
            isHideNav = true;
        } else {
            isHideNav = getActivity().getIntent().getBooleanExtra("isHideNav", false);
        }
        // The live-author host passes a parcelable UserBean under "author"; other hosts pass a
        // plain "UserId" string. Without isHideNav the id comes from the stored signed-in user.
        if (isHideNav)
            if (getActivity().getClass() == LiveAuthorLeavingActivity.class)
                userId = ((UserBean)getActivity().getIntent().getParcelableExtra("author")).user_id;
            else
                userId = getActivity().getIntent().getStringExtra("UserId");
        else
            userId = UserCenter.getUserInfoFromSD().user_id;

        videoListAdapter = getVideoListAdapter();
        videoListAdapter.setShowGameName(true);
        getListView().setPullRefreshEnable(true);
        // Load-more stays off until a refresh succeeds; onLoadSuccess turns it on.
        getListView().setPullLoadEnable(false);
        getListView().setVerticalScrollBarEnabled(false);
        getListView().setAdapter(videoListAdapter);
        // Only types with an updateTimeType key show a stored refresh time; UserHistoryVideos has
        // none.
        if (getType().updateTimeType != null) {
            getListView().setLastRefreshTime(PrefrenceUtil.getLastUpdateTime(getActivity(), getType().updateTimeType));
        }
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // On every scroll event, posts a Boolean on EventBus saying whether the list is at
                // its top, for any subscriber taking a Boolean.
                EventBus.getDefault().post(isAdapterViewAttach(view));
            }
        });
        tv_err.setText("请登录查看");
        // Your own list with nobody signed in shows the sign-in prompt and no pull gestures, and
        // no request is made.
        if (!isHideNav && (!UserCenter.isLogin() || UserCenter.user() == null)) {
            getListView().setPullRefreshEnable(false);
            getListView().setPullLoadEnable(false);
            getListView().setVisibility(View.GONE);
            tv_count.setVisibility(View.GONE);
            getFl_content().setVisibility(View.VISIBLE);
        } else {
            setLoadingView();
            doRefresh();
            // Checked straight after doRefresh: an empty adapter with no network swaps the list
            // for the no-network text.
            if (videoListAdapter.getCount() <= 0 && !AndroidUtils.isNetworkAvailable(getActivity())) {
                getListView().setPullLoadEnable(false);
                getListView().setVisibility(View.GONE);
                tv_count.setVisibility(View.GONE);
                tv_err.setText(R.string.no_net);
                getFl_content().setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isAdapterViewAttach(AbsListView listView) {

        // True when there is no list, no child views, or the first child's top is at or below the
        // list's top edge. For example, a first child at top -12 (scrolled up by 12px) gives
        // false.
        return listView == null || listView.getChildCount() <= 0 || listView.getChildAt(0).getTop() >= 0;
    }

    @Override
    public String getUrl() {
        if (UserCenter.user() != null) {
            // For your own list, the id is re-read from stored user info each time, so a change of
            // account is picked up.
            userId = isHideNav ? userId : UserCenter.getUserInfoFromSD().user_id;
        }
        // Replays format the id into Url.LIVE_REPLAY. Other types build host + "users/" + id + the
        // type's path; for example, favourites for id "42" end in "users/42/favors".
        return getType() == VideoOfUserListType.UserLiveReplayVideos ?
                String.format(Url.LIVE_REPLAY, userId) : Url.HOSTNAME + "users/" + userId + getType().parameter;
    }

    @Override
    public OkParams getParams() {
        // Sends the cursor and, when signed in, the user's ut token; otherwise null.
        return HttpManager.getCommonMaxsListParams(maxs, null, UserCenter.user() == null ? null : UserCenter.user().ut);
    }

    @Override
    public void initLoadMoreParams() {
        // With no stored response, maxs keeps its previous value.
        if (result != null && result.data != null) {
            maxs = result.data.maxs;
        }
    }

    @Override
    public void initRefreshParams() {
        maxs = "0";
    }

    @Override
    public Class getClazz() {
        return VideosListResponse.class;

    }

    @Override
    public void onLoadSuccess(VideosListResponse t, boolean isRefresh) {
        // If this response has no videos and is not the last page, it is stored only as the
        // cursor source and another page is requested at once.
        if (t != null && t.data != null && t.data.videos != null && t.data.videos.size() == 0 && !t.data.end_page) {
            // Stored before onLoadMore so that initLoadMoreParams reads the next cursor from this
            // response.
            result = t;
            onLoadMore();
        } else {
            hideLoadingView();
            try {
                result = t;
                LogTools.e("", "ljj-->getType: " + getType() + "--getUrl: " + getUrl());
                try {
                    // noData shows the empty or error state and ends processing here. An exception
                    // inside it is swallowed and the page is appended anyway.
                    if (noData(result, isRefresh)) {
                        return;
                    }
                } catch (Exception e) {
                }
                // A refresh saves the refresh time, replaces the adapter contents and turns
                // load-more on. A later page is only appended.
                if (isRefresh) {
                    if (getType().updateTimeType != null && getType().updateTimeType != null) {
                        getListView().setLastRefreshTime(System.currentTimeMillis());
                        PrefrenceUtil.setLastUpdateTime(getActivity(), getType().updateTimeType);
                    }
                    videoListAdapter.clear();
                    videoListAdapter.appendData(result.data.videos);
                    getListView().setPullLoadEnable(true);
                } else {
                    videoListAdapter.appendData(result.data.videos);
                }
                // The last page turns load-more off and shows the no-more footer without an image.
                if (result.data.end_page) {
                    getListView().setPullLoadEnable(false);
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
        hideLoadingView();
    }

    /**
     * Returns true when the response has no usable videos, after setting the matching footer or
     * empty view; returns false after updating the count line.
     */
    protected boolean noData(VideosListResponse result, boolean isRefresh) {
        boolean noData;
        // A response counts as data only when status is 0 and videos is non-null and non-empty.
        if (result != null && result.data != null && result.data.videos != null && result.data.videos.size() > 0 && result.status == 0) {
            noData = false;
            if (isRefresh && videoCount > 0 && getListView().getVisibility() == View.VISIBLE) {
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText(getString(R.string._video_count_tip, videoCount));
            }
            // Replay lists never show the count line, even after the line above showed it.
            if (getType() == VideoOfUserListType.UserLiveReplayVideos) {
                tv_count.setVisibility(View.GONE);
            }
        } else {
            getListView().setPullLoadEnable(false);
            // On a failed or empty refresh, the live-author screen is told update(false) through
            // the fragment tagged "FRAGMENT", and the adapter is cleared. The message used depends
            // on the case: another user's list gets a fixed footer with an image, replays get the
            // type's hint with the logo, and others get the empty view with the type's hint.
            if (isRefresh) {
                if(getActivity().getClass() == LiveAuthorLeavingActivity.class)
                    ((LiveAuthorLeavingFragment)((LiveAuthorLeavingActivity)getContext()).getSupportFragmentManager().findFragmentByTag("FRAGMENT")).update(false);
                videoListAdapter.clear();
                videoListAdapter.notifyDataSetChanged();
                if (isHideNav) {
                    getListView().setNoLoadFooterView("TA还没有任何视频呢~", null);
                    getListView().setFooterViewImage(true);
                } else if (getType() == VideoOfUserListType.UserLiveReplayVideos) {
                    getListView().setNoLoadFooterView(getType().errHintMsg, null);
                    getListView().setFooterViewImage(R.drawable.default_logo_small);
                } else {
                    showEmptyView(R.drawable.null_download);
                    setEmptyText(getType().errHintMsg);
                }
                tv_count.setVisibility(View.GONE);
            } else {
                // On a failed next page, the footer says no more when the videos are missing or
                // empty, shows errmsg when videos came back with a non-zero status, and shows a
                // fixed failure text when there is no response data.
                if (result != null && result.data != null) {
                    if (result.data.videos == null || result.data.videos.size() <= 0) {
                        getListView().setNoLoadFooterView(getResources().getString(R.string.xlistview_footer_hint_no_more), null);
                        getListView().setFooterViewImage(false);
                    } else {
                        getListView().setNoLoadFooterView(result.errmsg, null);
                    }
                } else {
                    getListView().setNoLoadFooterView("请求数据失败", null);
                }
            }
            noData = true;
        }
        return noData;
    }

    /**
     * Defaults to the user's own uploads. Subclasses override it to choose the URL path, empty
     * hints, refresh-time key and delete button.
     */
    public VideoOfUserListType getType() {
        return VideoOfUserListType.UserSelfVideos;
    }

    protected VideoCellSmall.OnDeleteClickListener getOnVideoDeleteClickLister() {
        return null;
    }

    /**
     * Deleting is offered only on your own uploads or favourites.
     */
    private boolean isShowDeleteButton() {
        switch (getType()) {
            case UserSelfVideos:
                return !isHideNav;
            case UserCollectVideos:
                return !isHideNav;
            case UserLiveReplayVideos:
            case UserHistoryVideos:
            default:
                return false;
        }
    }

    public void doRefresh() {
        // The cursor is reset even when the list view does not exist yet, so the next request
        // starts from the first page.
        maxs = "0";
        if (getListView() != null) {
            onRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads from the first page each time the fragment becomes visible to the user;
        // doRefresh's null check covers calls before the list exists.
        if (isVisibleToUser) {
            doRefresh();
        }
    }

    @Override
    public void showEmptyView() {
        // The empty view is shown only while the adapter holds no videos.
        if (videoListAdapter.getCount() <= 0) {
            super.showEmptyView();
        }
    }

    /**
     * Each constant holds a URL path suffix, an empty-list hint, and a preference key for the last
     * refresh time (null means none). All four set isShowPortrait to false through the
     * three-argument constructor.
     */
    public enum VideoOfUserListType {
        UserSelfVideos("/videos", "你还没有发布任何作品哦，赶快去录制视频吧～", "user_self_list_updatetime"),
        UserHistoryVideos("/userhistoryvideos", "您还没有看过任何视频哦，快去首页看看吧~", null),
        UserCollectVideos("/favors", "你还没有收藏任何作品哦，现在就去收藏喜欢的视频吧~", "user_collect_list_updatetime"),
        UserLiveReplayVideos("/lives", "你还没有直播任何视频，快去大展身手吧～", "live_replay_updatetime");

        String parameter, errHintMsg;
        String updateTimeType;
        boolean isShowPortrait;

        VideoOfUserListType(String parameter, String errHintMsg, String updateTimeType) {
            this(parameter, errHintMsg, updateTimeType, false);
        }

        VideoOfUserListType(String parameter, String errHintMsg, String updateTimeType, boolean isShowPortrait) {
            this.parameter = parameter;
            this.updateTimeType = updateTimeType;
            this.errHintMsg = errHintMsg;
            this.isShowPortrait = isShowPortrait;
        }
    }
}
