/*
 * Hosts a two-tab pager in the title bar's middle view. The first tab shows either the recommend
 * list or the followed-users list, depending on the login state and following count; the second
 * tab shows the recent list. initData rebuilds the tab fragment list. On the first call it creates
 * the adapter and binds the indicator; later calls only notify the adapter. initData runs on every
 * onResume and on a DoAoTuEvent whose state is true. onCreateFragmentView must run before
 * initView, which looks up the pager in the inflated view.
 */
package com.selnomex.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.MyFragmentPagerAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.event.DoAoTuEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.ui.base.BaseTitleFragment;
import com.selnomex.widget.MGViewPager;
import com.selnomex.widget.TopNavigationTabIndicator.TabPageIndicator;
import com.selnomex.widget.video.util.PlayerHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicFragment extends BaseTitleFragment {
    Fragment mDynamicAttentionFragment;
    Fragment mRecommentFragment;
    Fragment mRecentFragment;
    /**
     * Whichever fragment initData puts in the first tab.
     */
    Fragment tempFragment;
    private MyFragmentPagerAdapter mAdapter;
    private ArrayList<Fragment> fragmentsList;
    private TabPageIndicator indicator;
    private MGViewPager mPager;
    /**
     * Titles follow the order of fragmentsList: the first-tab fragment, then the recent list.
     */
    private String[] tabTitles = new String[]{"关注", "广场"}; //tab titles
    private TabPageIndicator.OnTabSelectedListener onTabSelecteListener;
    private View view;

    @Override
    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fg_homepager, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy so DoAoTuEvent can rebuild the tabs.
        EventBus.getDefault().register(this);
        mDynamicAttentionFragment = new Dynamic_Attention_VideoListFragment();
        // These two fragments are created once per instance; initData only chooses between them.
        mRecommentFragment = new RecommendFragment();
    }

    @Override
    public void initView() {
        indicator = new TabPageIndicator(getContext());
        mPager = (MGViewPager) view.findViewById(R.id.vPager);
        hideLeftView(true);
        getNavigationBar().setMiddleView(indicator);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event != null) {
            if (event instanceof DoAoTuEvent) {
                DoAoTuEvent e = (DoAoTuEvent) event;
                if (e.state)
                    initData();
            }
        }
    }

    /**
     * Builds the tab listener only once; later calls keep the same instance. Tab 0 and tab 1 each
     * report their own MgAgent event, and other positions report nothing.
     */
    private void initOnTabReselectedListener() {
        if (onTabSelecteListener != null)
            return;
        onTabSelecteListener = new TabPageIndicator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                switch (position) {
                    case 0:
                        MgAgent.onEvent(getActivity(), "DynamicFragment", "FollowSlected", 1);
                        break;
                    case 1:
                        MgAgent.onEvent(getActivity(), "DynamicFragment", "SquareSlected", 1);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void initData() {

        /*登录了但是关注人数为0的时候，显示推广视频*/
        if (fragmentsList == null) {
            // The list is created once, then cleared and refilled in place on later calls, so the
            // list object given to the adapter at first build is the one that changes.
            fragmentsList = new ArrayList<Fragment>();
        } else {
            fragmentsList.clear();
        }
        // A logged-in user following fewer than 1 account gets the recommend list; a logged-out
        // user or one following 1 or more gets the followed feed. Example: following_count 0 gives
        // RecommendFragment.
        if (UserCenter.user() != null && UserCenter.user().following_count < 1) {//登录了但是关注为0
            tempFragment = mRecommentFragment;
        } else {
            tempFragment = mDynamicAttentionFragment;
        }

        if (mRecentFragment == null) {
            mRecentFragment = new Dynamic_Recent_VideoListFragment();
        }

        fragmentsList.add(tempFragment);
        fragmentsList.add(mRecentFragment);
        // On the first call, or before the indicator has a pager, this builds the adapter, selects
        // item 0 and binds the titles; otherwise the existing adapter is told its list changed.
        if (mAdapter != null && indicator.hasViewPager()) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList);
            mPager.setAdapter(mAdapter);

            mPager.setCurrentItem(0);
            indicator.setViewPager(mPager, tabTitles);
        }
        initOnTabReselectedListener();
        // The listener is set again on every call, but it is the same instance each time.
        indicator.setOnTabSelectedListener(onTabSelecteListener);
    }
    public void doRefresh() {
        if (mPager != null) {
            switch (mPager.getCurrentItem()) {
                default:
                    break;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            // Clears the activity's PlayerHelper when this fragment is hidden.
            PlayerHelper.getInstance(getActivity()).clear();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume lets a change in following count switch the first tab.
        initData();
        MobclickAgent.onPageStart(getClass().getName());
        MgAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MgAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
