/*
 * Loads elite videos into a waterfall-flow list with pull-to-refresh and paging by a "maxs"
 * cursor. doRefresh resets the cursor to "0" and calls onRefresh, and the base class requests
 * getUrl with getParams. The reply goes to onLoadSuccess, which stores it in result;
 * initLoadMoreParams copies the next cursor from result. Pages that come back empty but are not
 * the last are skipped by asking for the next page at once. Login events and becoming visible both
 * trigger a refresh.
 */
package com.selnomex.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.EliteVideoAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.BannerBean;
import com.selnomex.bean.VideosListResponse;
import com.selnomex.bean.event.LoginStateEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseWaterfallflowFragment;
import com.selnomex.util.PrefrenceUtil;
import com.selnomex.widget.banner.MyBanner;
import com.velnerix.widget.waterfallflow.WaterfallflowView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EliteFragment extends BaseWaterfallflowFragment {
    private WaterfallflowView mWaterfallflowView;
    private EliteVideoAdapter mChoicenessVideoAdapter;
    private List<BannerBean> mBanners;
    private List<BannerBean> mLooperViews;
    private MyBanner myBanner;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with unregister in onDestroy so login changes refresh the list.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event != null) {
            if (event instanceof LoginStateEvent){
                doRefresh();
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        mWaterfallflowView = getXListView();
        // Same preference key that onLoadSuccess writes after a successful refresh.
        mWaterfallflowView.setLastRefreshTime(PrefrenceUtil.getLastUpdateTime(getActivity(), "elite_list_updatetime"));
        // Load-more starts off; a successful refresh turns it on, and end_page or noData turns it
        // off again.
        mWaterfallflowView.setPullLoadEnable(false);
        mWaterfallflowView.setPullRefreshEnable(true);
    }

    private void initHeadView() {
        View root = View.inflate(getActivity(), R.layout.header_elite, null);
        myBanner = (MyBanner) root.findViewById(R.id.slideshowView);
        mWaterfallflowView.addHeaderView(root);
    }

    /**
     * Same looping list as elsewhere: [A, B, C] becomes [C, A, B, C, A], and a single banner stays
     * [A].
     */
    private void setBannerData(List<BannerBean> list) {
        mBanners = list;
        myBanner.setData((ArrayList<BannerBean>) mBanners);
        myBanner.setDurtion(5.0);
        if (mBanners != null) {
            mLooperViews = new LinkedList<BannerBean>();
            mLooperViews.add(mBanners.get(mBanners.size() - 1));
            if(list.size()>1){
                for (BannerBean banner : list) {
                    mLooperViews.add(banner);
                }
                mLooperViews.add(mBanners.get(0));
            }

        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible, the list reloads from cursor "0" with the loading
        // view shown.
        if (isVisibleToUser) {
            setLoadingView();
            doRefresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Page end is reported in onStop, paired with the page start in onResume.
        MgAgent.onPageEnd("ELiteAty");
    }

    @Override
    public void onResume() {
        super.onResume();
        MgAgent.onPageStart("ELiteAty");
    }

    @Override
    public void initData() {
        getNavigationBar().setVisibility(View.GONE);
        // A new adapter is made on each initData, so old items are dropped before the refresh.
        mChoicenessVideoAdapter = new EliteVideoAdapter(getActivity(), getScreenWidth());
        mWaterfallflowView.setAdapter(mChoicenessVideoAdapter);
        setLoadingView();
        doRefresh();
    }

    @Override
    public String getUrl() {
        return Url.HOSTNAME + "videos/elite/";
    }

    @Override
    public Class getClazz() {
        return VideosListResponse.class;
    }

    @Override
    public String getMethod() {
        return super.getMethod();
    }

    /**
     * Paging cursor sent with each request; "0" asks for the first page.
     */
    private String maxs = "0";

    @Override
    public void onLoadSuccess(Object response, boolean isRefresh) {
        // This checks the new response before it is stored. If that page is empty and not the
        // last, the new response is kept and the next page is requested at once, without touching
        // the UI.
        VideosListResponse next = response instanceof VideosListResponse ? (VideosListResponse) response : null;
        if(next!=null&&next.data!=null&&next.data.videos!=null&&next.data.videos.size()==0){
            if(!next.data.end_page) {
                // Storing the page in result first lets initLoadMoreParams pick up its maxs cursor
                // for the page asked for next.
                result = next;
                onLoadMore();
                return;
            }
        }
        hideLoadingView();
        // noData deals with null, failed and empty responses and ends the call when it returns
        // true.
        try {
            result = (VideosListResponse) response;
            if (noData(result, isRefresh)) return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A refresh replaces the items and re-enables load-more; a load-more appends them. When
        // end_page is set, load-more is turned off and the no-more footer is shown.
        if (result.status == 0) {
            if (isRefresh) {
                mWaterfallflowView.setLastRefreshTime(System.currentTimeMillis());
                PrefrenceUtil.setLastUpdateTime(getActivity(), "elite_list_updatetime");
                mChoicenessVideoAdapter.setDatas(result.data.videos);
                mWaterfallflowView.setPullLoadEnable(true);
            } else {
                mChoicenessVideoAdapter.appendData(result.data.videos);
            }
            if (result.data.end_page) {
                mWaterfallflowView.setPullLoadEnable(false);
                mWaterfallflowView.setNoLoadFooterView(
                        getResources().getString(R.string.xlistview_footer_hint_no_more),null);
            }
        }
    }

    @Override
    public void loadDataError(Throwable t) {
        super.loadDataError(t);
        hideLoadingView();
    }

    /**
     * The last response received; initLoadMoreParams reads its cursor.
     */
    VideosListResponse result;

    /**
     * Returns true, and turns off load-more, when the response is null, lacks data or videos, has
     * no videos, or has a non-zero status. On refresh it empties the adapter and shows the
     * no-videos footer with its image. On load-more the footer shows the no-more text for an empty
     * list, or the server errmsg when videos exist but the status failed (for example status 1
     * with 3 videos). When data is missing it shows the failure text, with the image only if the
     * adapter is empty.
     */
    protected boolean noData(VideosListResponse result, boolean isRefresh) {
        boolean b = false;
        if (result == null || result.data == null || result.data.videos == null || result.data.videos.size() <= 0 || result.status != 0) {
            mWaterfallflowView.setPullLoadEnable(false);
            if (isRefresh) {
                mChoicenessVideoAdapter.clear();
                mWaterfallflowView.setNoLoadFooterView("啊哦，没有找到相关视频呦~",null);
                mWaterfallflowView.setFooterViewImage(true);
            } else {
                mWaterfallflowView.setPullRefreshEnable(true);
                if (result != null&&result.data != null) {
                    if(result.data.videos == null || result.data.videos.size() <= 0){
                        mWaterfallflowView.setNoLoadFooterView(getResources().
                                getString(R.string.xlistview_footer_hint_no_more), null);
                    }else {
                        mWaterfallflowView.setNoLoadFooterView(
                                result.errmsg, null);
                    }
                } else {
                    mWaterfallflowView.setNoLoadFooterView(
                            "请求数据失败", null);
                    if (mChoicenessVideoAdapter.getCount() <= 0) {
                        mWaterfallflowView.setFooterViewImage(true);
                    }
                }
            }
            b = true;
        }
        return b;
    }

    @Override
    public OkParams getParams() {
        // Cursor, a null second argument, and the user's ut token, or null when logged out.
        return HttpManager.getCommonMaxsListParams(maxs, null,UserCenter.user()==null?null:UserCenter.user().ut);
    }

    @Override
    public void initLoadMoreParams() {

        // Without a usable result the previous cursor is kept, so the same page is requested
        // again.
        if (result != null&&result.data != null) {
            maxs = result.data.maxs;
        }
    }

    @Override
    public void initRefreshParams() {
        maxs = "0";
    }

    /**
     * 刷新
     */
    public void doRefresh() {
        // The cursor is reset here as well as in initRefreshParams, so an outside refresh always
        // starts at the first page.
        maxs = "0";
        if (getXListView() != null) {
            onRefresh();
        }
    }
}
