/*
 * Shows the home list: it puts a tab strip layout into the base fragment's content frame, adds a
 * banner header to the pull-to-refresh expandable list, and fills a ChoicenessVideoAdapter from
 * the HomeResponse of the "home" endpoint. The base class drives loading through getUrl, getClazz
 * and getParams and reports back through onLoadSuccess. initView must run before initData, because
 * initData uses the list view that initView looks up. Login and subscribe events from EventBus
 * refresh the list through doRefresh. The click handlers consume every group and child click, so
 * groups stay expanded.
 */
package com.selnomex.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.ChoicenessVideoAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.BannerBean;
import com.selnomex.bean.HomeResponse;
import com.selnomex.bean.event.DoSubscribeEvent;
import com.selnomex.bean.event.LoginStateEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseXEListFragment;
import com.selnomex.util.PrefrenceUtil;
import com.selnomex.widget.XEListView;
import com.selnomex.widget.banner.MyBanner;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChoicenessFragment extends BaseXEListFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    private XEListView mXEListView;
    View mRootView;

    private ChoicenessVideoAdapter mChoicenessVideoAdapter;

    private int mCurrentBannerIndex = 0;
    private List<BannerBean> mBanners;
    /**
     * Banner list padded for looping: the last banner first, then every banner, then the first
     * one. For [A, B, C] it becomes [C, A, B, C, A]; a single banner [A] gives just [A].
     */
    private List<BannerBean> mLooperViews;
    private MyBanner myBanner;
    private Handler mHandler = new Handler() ;

    private RelativeLayout rl_category_container;
    private View view_line_top;
    private View view_line_bottom;
    private TextView tab_textView;
    private View layout_tab;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroy; without it onEventMainThread
        // never receives login or subscribe events.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN delivery runs the handler on the UI thread, so doRefresh may touch views; Event
     * subclasses other than the two checked are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event != null) {
            if (event instanceof LoginStateEvent) {
                doRefresh();
            } else if (event instanceof DoSubscribeEvent) {
                doRefresh();
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Inflated without a parent and then placed in the base content frame after that frame is
        // emptied.
        mRootView = View.inflate(getActivity(), R.layout.layout_content_choiceness_tab,null);
        rl_category_container = (RelativeLayout) mRootView.findViewById(R.id.rl_category_container);
        tab_textView = (TextView) mRootView.findViewById(R.id.tv_category_name);
        view_line_top = mRootView.findViewById(R.id.view_line_top);
        view_line_bottom = mRootView.findViewById(R.id.view_line_bottom);
        layout_tab =  mRootView.findViewById(R.id.layout_tab);

        getFl_content().removeAllViews();
        getFl_content().addView(mRootView);
        getFl_content().setVisibility(View.VISIBLE);
        // The category part of the tab layout is hidden; only the tab strip with its dark
        // background stays.
        rl_category_container.setVisibility(View.GONE);
        layout_tab.setBackgroundResource(R.color.main_color_dark_level4);
        mXEListView = getXListView();
        // The preference key is the one onLoadSuccess writes, so the pull header shows the time of
        // the last successful load even after a restart.
        mXEListView.setLastRefreshTime(PrefrenceUtil.getLastUpdateTime(getActivity(), "choiceness_list_updatetime"));
        // Only pull-to-refresh is offered; the home response arrives as one page.
        mXEListView.setPullLoadEnable(false);
        mXEListView.setPullRefreshEnable(true);
        // Must come after mXEListView is set, since the header is added to that list.
        initHeadView();
    }

    /**
     * Called from initView, so the banner header is in the list before initData calls setAdapter.
     */
    private void initHeadView() {
        View root = View.inflate(getActivity(), R.layout.header_choiceness, null);
        myBanner = (MyBanner) root.findViewById(R.id.slideshowView);
        mXEListView.addHeaderView(root);
    }

    /**
     * Passes the list to the banner with a 5.0 duration and builds mLooperViews. It is only called
     * with a non-null, non-empty list, so get(size - 1) has an element.
     */
    private void setBannerData(List<BannerBean> list) {
        mBanners = list;
        myBanner.setData((ArrayList<BannerBean>) mBanners);
        myBanner.setDurtion(5.0);
        if (mBanners != null) {
            mLooperViews = new LinkedList<BannerBean>();
            mLooperViews.add(mBanners.get(mBanners.size() - 1));
            if (list.size() > 1) {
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
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void initData() {
        getNavigationBar().setVisibility(View.GONE);
        mChoicenessVideoAdapter = new ChoicenessVideoAdapter(getActivity(), getScreenWidth());
        mXEListView.setAdapter(mChoicenessVideoAdapter);
        setLoadingView();
        // Groups are expanded here for whatever the adapter already holds; onLoadSuccess expands
        // them again once the response has filled it.
        loadData();
        int count = mChoicenessVideoAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            mXEListView.expandGroup(i);
        }
        mXEListView.setOnChildClickListener(this);
        mXEListView.setOnGroupClickListener(this);
    }

    /**
     * Forwards the click arguments, class name, method name and JVM method descriptor to
     * MobileDispatcher. Returning true marks the click handled, so ExpandableListView does not
     * collapse or expand the group.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        List<Object> args = new ArrayList<>();
        args.add(parent);
        args.add(view);
        args.add(Integer.valueOf(groupPosition));
        args.add(Long.valueOf(id));
        MobileDispatcher.monitorListener(args, "com/selnomex/ui/fragment/ChoicenessFragment", "onGroupClick",
                "onGroupClick(Landroid/widget/ExpandableListView;Landroid/view/View;IJ)Z");
        return true;
    }

    /**
     * Same forwarding as onGroupClick, with the child position added; returning true consumes the
     * click.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        List<Object> args = new ArrayList<>();
        args.add(parent);
        args.add(view);
        args.add(Integer.valueOf(groupPosition));
        args.add(Integer.valueOf(childPosition));
        args.add(Long.valueOf(id));
        MobileDispatcher.monitorListener(args, "com/selnomex/ui/fragment/ChoicenessFragment", "onChildClick",
                "onChildClick(Landroid/widget/ExpandableListView;Landroid/view/View;IIJ)Z");
        return true;
    }

    @Override
    public String getUrl() {
        return Url.HOSTNAME + "home";
    }

    @Override
    public Class getClazz() {
        // onLoadSuccess casts the loaded response to this type.
        return HomeResponse.class;
    }

    @Override
    public String getMethod() {
        return super.getMethod();
    }

    @Override
    public void onLoadSuccess(Object response, boolean isRefresh) {
        // A null response or non-zero status only hides the loading view and keeps the current
        // list. On success the refresh time is stored. Banners are replaced only when the response
        // has a non-empty banner list, so an empty one keeps the old banner. The adapter then gets
        // the whole data, and every group is expanded again so new groups do not show collapsed.
        hideLoadingView();
        HomeResponse homeResponse = (HomeResponse) response;
        if (homeResponse == null || homeResponse.status != 0) {
            hideLoadingView();
            return;
        } else {
            mXEListView.setLastRefreshTime(System.currentTimeMillis());
            PrefrenceUtil.setLastUpdateTime(getActivity(), "choiceness_list_updatetime");
            if (homeResponse.data.banners != null && homeResponse.data.banners.size() != 0) {
                setBannerData(homeResponse.data.banners);
            }
            mChoicenessVideoAdapter.setDatas(homeResponse.data);
            int count = mChoicenessVideoAdapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                mXEListView.expandGroup(i);
            }
        }
    }

    @Override
    public OkParams getParams() {
        // Sends the user's ut token, or null when nobody is logged in.
        return HttpManager.getEmptyParams(UserCenter.user()==null?null:UserCenter.user().ut);
    }

    /**
     * Page counter: reset to 1 by initRefreshParams and incremented by initLoadMoreParams.
     */
    int currentPage = 1;

    @Override
    public void initLoadMoreParams() {
        currentPage++;
    }

    @Override
    public void initRefreshParams() {
        currentPage = 1;
    }
    /**
     * 刷新
     */
    public void doRefresh() {
        // Events can arrive after onCreate registration but before initView has set the list view;
        // the check skips the refresh in that window.
        if (mXEListView != null) {
            onRefresh();
        }
    }
}
