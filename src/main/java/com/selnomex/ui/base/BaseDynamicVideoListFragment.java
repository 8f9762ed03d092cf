/*
 * Shows a paged list of videos whose request URL, parameters and stored refresh time depend on
 * getType(), loading through the BaseListFragment refresh and load-more hooks. A string cursor,
 * maxs, is reset to "0" for each refresh and taken from the last response for load-more. An
 * overlay view in getFl_content() carries the login prompt and the no-content message. Login,
 * favour-callback and follow events from EventBus trigger reloads. While the list is being
 * scrolled, visible positions are passed to PlayerHelper. The fragment registers with EventBus in
 * onCreate, builds the overlay in initView, and then initData sets the adapter and makes the first
 * request.
 */
package com.selnomex.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.selnomex.adapter.DynamicAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.VideoBean;
import com.selnomex.bean.VideosListResponse;
import com.selnomex.bean.event.DoAttentionEvent;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.LoginStateEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.ui.SearchAty;
import com.selnomex.util.PrefrenceUtil;
import com.selnomex.widget.video.util.PlayerHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseDynamicVideoListFragment extends BaseListFragment<VideosListResponse>{
    
    public static final String TAG = "BaseDynamicVideoListFragment";

    private Button btn_err;
    private ImageView iv_logo;
    private TextView tv_err;
    /**
     * Last response received; initLoadMoreParams reads the next-page cursor from it.
     */
    private VideosListResponse result;
    private DynamicAdapter videoListAdapter;
    private View view;

    /**
     * Becomes false in initView, so setUserVisibleHint clears the player only after the views
     * exist.
     */
    boolean isFirstShow = true;
    /**
     * Page cursor sent with each request; "0" asks for the first page.
     */
    private String maxs = "0";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with unregister in onDestroy, so events arrive for the fragment's whole created
        // lifetime.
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

    @Override  
    public void initView() {
        super.initView();
        isFirstShow = false;
        // The overlay is added hidden and reused later for the login prompt and the no-content
        // message.
        view = View.inflate(getActivity(), R.layout.layout_videolist_content, null);
        tv_err = (TextView) view.findViewById(R.id.tv_err);
        btn_err = (Button) view.findViewById(R.id.btn_err);
        iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
        getFl_content().addView(view);
        getFl_content().setVisibility(View.GONE);
    }

    /**
     * Loads only when a user is logged in and present, when hosted in SearchAty, or for the recent
     * type. Otherwise it empties the list, blocks both pull gestures and shows the login prompt.
     */
    private void requestNetworkData() {
        getFl_content().setVisibility(View.GONE);
        if ((UserCenter.isLogin() && UserCenter.user() != null) || (getActivity() != null && getActivity().getClass() == SearchAty.class)
                || getType()==VideoListType.Dynamic_Recent) {
            setLoadingView();
            doRefresh();
        } else {
            if (videoListAdapter != null) {
                videoListAdapter.clear();
                videoListAdapter.notifyDataSetChanged();
            }
            // Pull gestures stay blocked until a later successful load turns pull-refresh back on.
            getListView().setPullLoadEnable(false);
            tv_err.setText("亲，赶快登录查看更多精彩内容吧~");
            btn_err.setVisibility(View.VISIBLE);
            iv_logo.setVisibility(View.VISIBLE);
            iv_logo.setImageResource(R.drawable.not_login);
            getFl_content().setVisibility(View.VISIBLE);
            getListView().setPullRefreshEnable(false);
        }
    }

    @Override
    public void initData() {
        getNavigationBar().setVisibility(View.GONE);
        // The adapter must exist before requestNetworkData, whose logged-out branch clears it.
        videoListAdapter = new DynamicAdapter(getActivity());
        getListView().setPullRefreshEnable(true);
        getListView().setPullLoadEnable(false);
        getListView().setVerticalScrollBarEnabled(false);
        getListView().setPadding(0, 0, 0, 0);
        getListView().setAdapter(videoListAdapter);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            // Remembers the last scroll state, because onScroll does not receive it.
            int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Positions are reported only while a finger drags the list or it flings, never
                // when idle; the header count lets the helper offset list positions.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    PlayerHelper.getInstance(getActivity()).checkPosition(view.getFirstVisiblePosition(), view.getLastVisiblePosition(), ((ListView)view).getHeaderViewsCount());
                }
            }
        });

        getListView().setLastRefreshTime(PrefrenceUtil.getLastUpdateTime(getActivity(), getType().updateTimeType));

        btn_err.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/ui/base/BaseDynamicVideoListFragment$2", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Opens login only when the button's text equals one of the two login labels.
                if ("去登录".equals(((Button) v).getText()) || "立即登录".equals(((Button) v).getText())) {
                    new MiGuLoginSDKHelper(getActivity(), false, null);
                }
            }
        });

        requestNetworkData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event != null) {
            if (event instanceof LoginStateEvent) {
                LoginStateEvent e = (LoginStateEvent) event;
                if (e.isSuccess) {
                    getFl_content().setVisibility(View.GONE);
                    setLoadingView();
                    doRefresh();
                } else {
                    requestNetworkData();
                }
            } else if (event instanceof LoginResultEvent) {
                LoginResultEvent e = (LoginResultEvent) event;
                if (e.isSuccess) {
                    // Only callback code 12 reaches the adapter; other codes are ignored.
                    switch (((LoginResultEvent) event).login_result_callback) {
                        case 12:
                            videoListAdapter.callbackSubmitFavour();
                            break;
                        default:
                            break;
                    }
                }
            }else if(!(event instanceof VideoBean) && event instanceof DoAttentionEvent
                    && getType()==VideoListType.Dynamic_Attention){
                doRefresh();
            }
        }
    }

    @Override
    public String getUrl() {
        if (getType()==VideoListType.Dynamic_Attention) {
            return Url.HOSTNAME + "users/" + (UserCenter.user() == null ? "" :UserCenter.user().user_id)+ "/followings/videos";
        }else if(getType()==VideoListType.SearchVideos){
            return Url.HOSTNAME + "search";
        }
        return Url.HOSTNAME + "videos/current/";
    }

    @Override
    public OkParams getParams() {
        if (getType()==VideoListType.Dynamic_Recent) {
            return HttpManager.getCommonMaxsListParams(maxs, getType().parameter, UserCenter.user()==null?null:UserCenter.user().ut);
        }else if(getType()==VideoListType.SearchVideos){
            return HttpManager.getSearchListParams("video",SearchAty.mKeyWord,UserCenter.user()==null?null:UserCenter.user().ut);
        }
        return HttpManager.getMaxsSubscribeVideosListParams(maxs, getType().parameter,null,  (UserCenter.user()==null?null:UserCenter.user().ut));
    }

    @Override
    public void initLoadMoreParams() {
        // If the stored response or its data is null, the previous cursor is kept.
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
        // This tests the new response t. If it came back empty but was not the last page (outside
        // search), t is stored without display and the next page is requested at once. Any later
        // initLoadMoreParams therefore reads the cursor from t.
        if (t != null && t.data != null && t.data.videos != null && t.data.videos.size() == 0 && !t.data.end_page && getActivity().getClass() != SearchAty.class) {
            result = t;
            onLoadMore();
        } else {
            // Loading and empty views are cleared before noData decides what to show.
            hideLoadingView();
            hideEmptyView();
            try {
                result = t;
                // A failure inside noData is ignored and the update below still runs. Failures
                // further down are dropped by the outer catch.
                try {
                    if (noData(result, isRefresh)) {
                        return;
                    }
                } catch (Exception e) {
                }
                getListView().setPullRefreshEnable(true);
                // A refresh stamps the time in both the list and preferences, replaces all rows,
                // and reopens load-more. Load-more only appends.
                if (isRefresh) {
                    getListView().setLastRefreshTime(System.currentTimeMillis());
                    PrefrenceUtil.setLastUpdateTime(getActivity(), getType().updateTimeType);
                    videoListAdapter.clear();
                    videoListAdapter.appendData(result.data.videos);
                    getListView().setPullLoadEnable(true);
                } else {
                    videoListAdapter.appendData(result.data.videos);
                }
                // The last page closes load-more and hides the overlay.
                if (result.data.end_page) {
                    getListView().setPullLoadEnable(false);
                    getFl_content().setVisibility(View.GONE);
                }
                // In search, paging also stops after a page that is not the last, and the no-more
                // footer is shown.
                if (!result.data.end_page && getActivity().getClass() == SearchAty.class) {
                    getListView().setPullLoadEnable(false);
                    getListView().setNoLoadFooterView(getResources().getString(R.string.xlistview_footer_hint_no_more), null);
                    getFl_content().setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override  
    public void onLoadError() {
        // Runs the base error handling first, then removes the loading view.
        super.onLoadError();
        hideLoadingView();
    }

    /**
     * Returns true, handling the screen itself, when the response has no videos or a non-zero
     * status. On refresh it empties the list and shows either the search empty view or the
     * no-updates text. On load-more it keeps the rows, re-enables pull-refresh and sets the
     * footer.
     */
    protected boolean noData(VideosListResponse result, boolean isRefresh) {
        boolean noDataShown = false;
        if (result != null && result.data != null && result.data.videos != null && result.data.videos.size() > 0 && result.status == 0) {
            getFl_content().setVisibility(View.GONE);
        } else {
            getListView().setPullLoadEnable(false);
            if (isRefresh) {
                videoListAdapter.clear();
                videoListAdapter.notifyDataSetChanged();

                getFl_content().setVisibility(View.VISIBLE);
                btn_err.setVisibility(View.GONE);

                if (getActivity().getClass() == SearchAty.class) {
                    showEmptyView(R.drawable.null_search);
                    setEmptyText("啊哦，没有找到相关视频~");
                } else {
                    tv_err.setText("您关注的好友，没有发布任何动态哦~");
                    iv_logo.setVisibility(View.VISIBLE);
                }
            } else {
                getListView().setPullRefreshEnable(true);
                if (result != null && result.data != null) {
                    // Footer choice: no videos gives the no-more text; videos with a non-zero
                    // status, for example status 1 with 5 videos, gives the server errmsg; a null
                    // response or null data gives the request-failed text.
                    if (result.data.videos == null || result.data.videos.size() <= 0) {
                        getListView().setNoLoadFooterView(getResources().getString(R.string.xlistview_footer_hint_no_more), null);
                    } else {
                        getListView().setNoLoadFooterView(result.errmsg, null);
                    }
                } else {
                    getListView().setNoLoadFooterView("请求数据失败", null);
                }
            }
            noDataShown = true;
        }
        return noDataShown;
    }

    /**
     * Returns the attention type here. The type drives the URL, the parameters, the preference key
     * and which loads are allowed without login.
     */
    public VideoListType getType() {
        return VideoListType.Dynamic_Attention;
    }

    /**
     * parameter is sent as the list's sort field, and updateTimeType is the preference key for
     * that list's last refresh time.
     */
    public static enum VideoListType {
        Dynamic_Attention("create_at", "video_dynamic_attention_updatetime"),
        Dynamic_Recent("create_at", "video_dynamic_recent_updatetime"),
        SearchVideos("sv", "search_video_updatetime");
        
        VideoListType(String parameter, String updateTimeType){
            this.parameter = parameter;
            this.updateTimeType = updateTimeType;
        }

        String parameter;
        String updateTimeType;
    }

    /**
     * Does nothing unless logged in, in search, or of the recent type. Views are null-checked
     * because visibility changes can call this before the views are built.
     */
    public void doRefresh() {
        if (UserCenter.isLogin()
                || (getActivity() != null && getActivity().getClass() == SearchAty.class)
                || getType()==VideoListType.Dynamic_Recent) {
            if (getFl_content() != null) {
                getFl_content().setVisibility(View.GONE);
            }
            if (getListView() != null) {
                // The cursor is reset so the reload starts from the first page. Each load goes
                // through onRefresh so it counts as a refresh.
                maxs = "0";
                // Every reload goes through onRefresh, which ties it to the "0" cursor just set.
                if ((getActivity() != null && getActivity().getClass() == SearchAty.class) || getType()==VideoListType.Dynamic_Recent) {
                    onRefresh();
                }else if (UserCenter.isLogin()) {
                    onRefresh();
                } else {
                    tv_err.setText("亲，赶快登录查看更多精彩内容吧~");
                    btn_err.setVisibility(View.VISIBLE);
                    iv_logo.setVisibility(View.VISIBLE);
                    getFl_content().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            doRefresh();
        } else {
            if (!isFirstShow) {
                PlayerHelper.getInstance(getActivity()).clear();
            }
        }
    }

    @Override
    public void showEmptyView() {
        // The base empty view is shown only while the adapter has no rows, so existing videos stay
        // visible; the adapter must already exist from initData.
        if(videoListAdapter.getCount()<=0){
            super.showEmptyView();
        }
    }

    @Override
    public void hideEmptyView() {
        super.hideEmptyView();
    }

}
