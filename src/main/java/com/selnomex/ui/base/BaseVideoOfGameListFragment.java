/*
 * Shows a game's videos in a pull-to-refresh list, in one of three variants picked by getType: all
 * videos, popular videos, or videos from followed users. initData sets up the list and starts a
 * refresh, except that the followed variant shows a login prompt instead while no user is logged
 * in. getUrl and getParams build each request from two paging values: a page number for the
 * popular variant and a maxs cursor for the others. initRefreshParams and doRefresh reset these,
 * and initLoadMoreParams advances them from the last response. The fragment is registered on
 * EventBus from onCreate to onDestroy, so a successful login hides the prompt and reloads.
 */
package com.selnomex.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.selnomex.adapter.VideoListAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.GameBean;
import com.selnomex.bean.VideosListResponse;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.LoginStateEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.util.PrefrenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseVideoOfGameListFragment extends BaseListFragment<VideosListResponse> {
    public static final String TAG = "BaseVideoOfGameListFragment";
    int defaultCount = 10;
    /**
     * Page number sent only by the popular variant; it starts at 1 for every refresh.
     */
    int currentPage = 1;
    /**
     * Cursor sent by the all-videos and followed variants. "0" starts from the beginning, and each
     * load-more replaces it with the maxs of the last response.
     */
    private String maxs = "0";
    private VideoListAdapter videoListAdapter;
    /**
     * Last response handled; initLoadMoreParams reads its data.maxs to continue paging.
     */
    private VideosListResponse result;
    private GameBean gameBean;
    private View view;
    private TextView tv_err;
    private Button btn_err;

    private String gameId;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept paired with the unregister in onDestroy so the fragment stops getting events once
        // it is destroyed.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Runs on the main thread because it changes views. Only a LoginStateEvent with isSuccess set
     * has an effect: it hides the login prompt and reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event == null)
            return;
        if (event instanceof LoginResultEvent) {
        } else if (event instanceof LoginStateEvent) {
            LoginStateEvent loginStateEvent = (LoginStateEvent) event;
            if (loginStateEvent.isSuccess) {
                getFl_content().setVisibility(View.GONE);
                doRefresh();
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void initView() {
        super.initView();
        // The inflated error/login header lives in the content frame and stays hidden unless
        // initData needs the login prompt.
        view = View.inflate(getActivity(), R.layout.layout_videolist_content_top, null);
        tv_err = (TextView) view.findViewById(R.id.tv_err);
        btn_err = (Button) view.findViewById(R.id.btn_err);
        getFl_content().addView(view);
        getFl_content().setVisibility(View.GONE);
        btn_err.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                // Reports the click to MobileDispatcher with the listener's class and method
                // signature before handling it.
                MobileDispatcher.monitorListener(list, "com/selnomex/ui/base/BaseVideoOfGameListFragment$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Opens the login helper only when the button shows the login label, so other
                // texts on this button do nothing.
                if("去登录".equals(((Button)v).getText()))
                    new MiGuLoginSDKHelper(getActivity(),false,null);
            }
        });
    }

    @Override
    public void initData() {
        getNavigationBar().setVisibility(View.GONE);
        // The game id from the intent extra is used in the URL and params of the game-based
        // variants.
        gameId = getActivity().getIntent().getStringExtra("videoItemID");
        videoListAdapter = new VideoListAdapter(getActivity(), getScreenWidth());
        getListView().setPullRefreshEnable(true);
        // Load-more stays off until the first successful refresh turns it on in onLoadSuccess.
        getListView().setPullLoadEnable(false);
        getListView().setVerticalScrollBarEnabled(false);
        getListView().setAdapter(videoListAdapter);
        getListView().setLastRefreshTime(PrefrenceUtil.getLastUpdateTime(getActivity(), getType().updateTimeType));
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Posts a Boolean on every scroll callback; it is true while the list is at its
                // top, as computed by isAdapterViewAttach.
                EventBus.getDefault().post(isAdapterViewAttach(view));
            }
        });
        // The followed variant needs both a logged-in flag and a user object. Without them pulling
        // is disabled, the prompt is shown, and no request starts.
        if (getType() == VideoOfGameListType.Game_Attention_Video &&(!UserCenter.isLogin() || UserCenter.user() == null)) {
            getListView().setPullRefreshEnable(false);
            getListView().setPullLoadEnable(false);
            getFl_content().setVisibility(View.VISIBLE);
        }else {
            setLoadingView();
            getListView().toRefreshing();
        }
    }

    /**
     * Returns true for a null or empty view, or when the first visible child's top is at or below
     * the list's top edge. For example, a top of 0 gives true, while a top of -12 (partly scrolled
     * off) gives false.
     */
    public boolean isAdapterViewAttach(AbsListView view) {
        if (view == null) {
            return true;
        } else if (view.getChildCount() > 0) {
            int firstTop = view.getChildAt(0).getTop();
            if (firstTop >= 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public String getUrl() {
        String url = "";
        // The path depends on the type. For example, gameId "42" with AllGameVideos gives HOSTNAME
        // + "games/42/videos". The followed variant uses the user's user_id instead, or an empty
        // segment when there is no user.
        switch (getType()) {
            case AllGameVideos:
                url = Url.HOSTNAME + String.format(Locale.getDefault(), "games/%s/videos", gameId);
                break;
            case Game_Popular_Video:
                url = Url.HOSTNAME + String.format(Locale.getDefault(), "games/%s/popular/videos", gameId);
                break;
            case Game_Attention_Video:
                url = Url.HOSTNAME + String.format(Locale.getDefault(), "users/%s/followings/videos",
                    UserCenter.user() == null ? "" : UserCenter.user().user_id);
                break;
            default:
                url = Url.HOSTNAME + String.format(Locale.getDefault(), "games/%s/videos", gameId);
                break;
        }
        return url;
    }

    @Override
    public OkParams getParams() {
        OkParams params = null;
        String ut = null;
        // The popular variant pages by currentPage, and the other two by the maxs cursor. Each
        // sends its type's sort parameter and the user's ut when a user exists.
        if (getType() == VideoOfGameListType.Game_Attention_Video) {
            params = HttpManager.getMaxsSubscribeVideosListParams(maxs, getType().parameter, gameId,
                    UserCenter.user() == null ? ut : UserCenter.user().ut);
        } else if (getType() == VideoOfGameListType.Game_Popular_Video) {
            params = HttpManager.getCommonPagingListParams(currentPage + "", null, getType().parameter,
                    UserCenter.user() == null ? null : UserCenter.user().ut);
        } else {
            params = HttpManager.getCommonMaxsListParams(maxs, getType().parameter,
                    UserCenter.user() == null ? ut : UserCenter.user().ut);
        }
        return params;
    }

    @Override
    public void initLoadMoreParams() {
        // The page number is always increased. The cursor advances only if a previous response
        // with data exists; otherwise the old maxs is sent again.
        currentPage++;
        if(result != null && result.data != null)
            maxs = result.data.maxs;
    }

    @Override
    public void initRefreshParams() {
        // Refresh restarts both paging schemes so the next request fetches the first page.
        currentPage = 1;
        maxs = "0";
    }

    @Override
    public Class getClazz() {
        return VideosListResponse.class;
    }

    /**
     * 本次结果为空且还未到最后一页时，直接去获取下一页数据
     */
    @Override
    public void onLoadSuccess(VideosListResponse t, boolean isRefresh) {
        // Checks the new response t. If it came back empty but was not the last page, t is kept as
        // the result so its cursor is used, and the next page is requested at once.
        if(t != null && t.data != null && t.data.videos != null &&  t.data.videos.size() == 0 && !t.data.end_page) {
            result = t;
            onLoadMore();
        }else {
            // Non-empty, last-page or failed responses are rendered here, so the loading view is
            // hidden first.
            hideLoadingView();
            try {
                result = t;
                try {
                    // noData has already set the footer for empty or failed responses, so
                    // rendering stops when it returns true.
                    if (noData(result, isRefresh)) return;
                }catch (Exception e){

                }
                // A refresh replaces the adapter contents, records the refresh time on the list
                // and in preferences, and re-enables load-more. A load-more only appends.
                if (isRefresh) {
                    getListView().setLastRefreshTime(System.currentTimeMillis());
                    PrefrenceUtil.setLastUpdateTime(getActivity(), getType().updateTimeType);
                    videoListAdapter.clear();
                    videoListAdapter.appendData(result.data.videos);
                    getListView().setPullLoadEnable(true);
                } else {
                    videoListAdapter.appendData(result.data.videos);
                }
                // On the last page, load-more is turned off and the no-more footer without an
                // image is shown.
                if(result.data.end_page) {
                    getListView().setPullLoadEnable(false);
                    getListView().setNoLoadFooterView(getResources().getString(R.string.xlistview_footer_hint_no_more), null);
                    getListView().setFooterViewImage(false);
                }
            }catch (Exception e){
            }
        }
    }

    @Override
    public void onLoadError() {
        super.onLoadError();
        hideLoadingView();
    }

    /**
     * Any missing level, an empty video list, or a non-zero status counts as no data; for example,
     * status 1 with ten videos still returns true. Load-more is then disabled. A refresh clears
     * the list and shows the empty footer, with the game image only for the all and popular
     * variants. A load-more shows the no-more hint when videos are empty, the server's errmsg when
     * videos exist but status failed, or a failure message when data is missing. On success the
     * login frame is hidden and false is returned.
     */
    protected boolean noData(VideosListResponse result, boolean isRefresh) {
        boolean hasNoData = false;
        if(result == null || result.data == null || result.data.videos == null || !(result.data.videos.size() > 0 ) || result.status !=0){
            getListView().setPullLoadEnable(false);
            if (isRefresh) {
                videoListAdapter.clear();
                videoListAdapter.notifyDataSetChanged();
                getListView().setNoLoadFooterView("啊哦，没有找到相关视频呦~", null);
                if(getType() == VideoOfGameListType.AllGameVideos || getType() == VideoOfGameListType.Game_Popular_Video){
                    getListView().setFooterViewImage(R.drawable.game_detail_null);
                }else {
                    getListView().setFooterViewImage(true);
                }

            } else {
                if(result != null && result.data !=null){
                    if(result.data.videos == null || result.data.videos.size() <= 0){
                        getListView().setNoLoadFooterView(getResources().getString(R.string.xlistview_footer_hint_no_more), null);
                        getListView().setFooterViewImage(false);
                    }else {
                        getListView().setNoLoadFooterView(result.errmsg, null);
                    }
                }else {
                    getListView().setNoLoadFooterView("请求数据失败", null);
                }
            }
            hasNoData = true;
        }else
            getFl_content().setVisibility(View.GONE);
        return hasNoData;
    }

    /**
     * Every type-dependent branch reads this value: URL, params, sort parameter, preference key
     * and the login checks.
     */
    public VideoOfGameListType getType() {
        return VideoOfGameListType.AllGameVideos;
    }

    /**
     * Does nothing for the followed variant without a logged-in user. Otherwise it resets paging
     * and refreshes, but only once the list view exists.
     */
    public void doRefresh() {
        if (getType() == VideoOfGameListType.Game_Attention_Video && (!UserCenter.isLogin() || UserCenter.user() == null)) {
            return;
        }
        maxs = "0";
        currentPage = 1;
        if (null != getListView()) {
            onRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads every time the fragment becomes visible to the user.
        if (isVisibleToUser) {
            doRefresh();
        }
    }
    /**
     * Each constant carries the sort parameter sent with requests, the preference key for its last
     * update time, and a portrait flag.
     */
    public enum VideoOfGameListType {
        AllGameVideos("create_at", "video_game_updatetime", false),
        Game_Attention_Video("create_at", "video_attention_game_updatetime", true),
        Game_Popular_Video("vv", "video_popular_game_updatetime", false);
        String parameter;
        String updateTimeType;
        boolean isShowPortrait;

        VideoOfGameListType(String parameter, String updateTimeType, boolean portrait) {
            this.parameter = parameter;
            this.updateTimeType = updateTimeType;
            this.isShowPortrait = portrait;
        }
    }

    /**
     * Left empty, so empty results are shown only through the list footer set in noData.
     */
    @Override
    public void hideEmptyView() {
    }

    @Override
    public void showEmptyView() {
    }
}
