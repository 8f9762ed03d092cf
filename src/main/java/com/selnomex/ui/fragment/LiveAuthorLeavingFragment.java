/*
 * Shows the author's profile header and announcement above a one-page pager of replay videos,
 * inside a DragTopLayout. onCreateFragmentView inflates the root with a themed context and keeps
 * it in mRootView, which initView then searches for child views, so the inflate must come first.
 * initData fills those views from the "author" argument. Boolean events from the default EventBus
 * switch the drag layout's touch mode, and update(show) keeps the replay area's visibility in step
 * with whether the layout may scroll.
 */
package com.selnomex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.MyFragmentPagerAdapter;
import com.selnomex.bean.UserBean;
import com.selnomex.ui.base.BaseTitleFragment;
import com.selnomex.widget.DragTopLayout;
import com.selnomex.widget.VideoAuthorInfoView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 直播结束主播界面
 */
public class LiveAuthorLeavingFragment extends BaseTitleFragment {
    /**主播相关信息**/
    private VideoAuthorInfoView authorInfoView;
    private TextView announcementView;

    private ViewPager mPager;

    private ArrayList<Fragment> fragmentsList;

    private UserLiveReplayVideosFragment userLiveReplayVideosFragment ;
    private TextView tv_replay_title;

    private DragTopLayout drag_layout ;
    private LinearLayout top_view ;
    private View mRootView ;

    @Override
    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container,
                                        Bundle savedInstanceState) {
        // Wrapping the activity in R.style.RightFade and cloning the inflater with it makes every
        // view in fragment_author_leave take that theme. The layout is inflated with no parent, so
        // it is not attached here.
        Context context = new ContextThemeWrapper(getActivity(), R.style.RightFade);
        mRootView = inflater.cloneInContext(context).inflate(R.layout.fragment_author_leave, null);
        // EventBus throws if one subscriber registers twice, and this method can run again for the
        // same instance when the view is rebuilt.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return mRootView ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is paired with the register call above, so the subscription lasts from the first
        // view creation until the fragment itself is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void initView() {
        super.initView();
        getNavigationBar().setVisibility(View.GONE);
        drag_layout = (DragTopLayout)mRootView.findViewById(R.id.drag_layout);
        top_view = (LinearLayout)mRootView.findViewById(R.id.top_view);
        top_view.setOnClickListener(clickListener);
        authorInfoView = (VideoAuthorInfoView) mRootView.findViewById(R.id.layout_video_author_info);
        announcementView = (TextView) mRootView.findViewById(R.id.tv_live_announcement);
        tv_replay_title = (TextView)mRootView.findViewById(R.id.tv_replay_title);
        mPager = (ViewPager) mRootView.findViewById(R.id.view_pager);
        drag_layout.setOverDrag(false);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // A Parcelable UserBean is required under "author". If the arguments or the key are
        // missing, the null is dereferenced on the next two lines.
        UserBean author = getArguments().getParcelable("author");
        authorInfoView.updateView(author);
        announcementView.setText(author.announcement);
        // The pager gets a list with exactly one page, so index 0 is the replay list.
        fragmentsList = new ArrayList<Fragment>();
        userLiveReplayVideosFragment = new UserLiveReplayVideosFragment();
        fragmentsList.add(userLiveReplayVideosFragment);
        // The child fragment manager nests the replay fragment's lifecycle under this fragment.
        mPager.setAdapter(new MyFragmentPagerAdapter<Fragment>(this.getChildFragmentManager(),
                fragmentsList));
        mPager.setCurrentItem(0);

        hideLeftView(false) ;
        hideRightView(true) ;
    }

    /**
     * Every Boolean posted on the default bus lands here, whoever posted it, and its value goes
     * straight to the touch mode.
     */
    @Subscribe
    public void onEvent(Boolean aBoolean){
        drag_layout.setTouchMode(aBoolean);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start here and the page end in onPause are keyed by the same class name, so the
        // analytics page span matches resume to pause.
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    /**
     * This listener is attached only to top_view. It passes the clicked view, in a one-element
     * list, to MobileDispatcher.monitorListener along with this listener's class and method
     * descriptors.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobileDispatcher
                    .monitorListener(new ArrayList<Object>() {
                        {
                            add(v);
                        }
                    }, "com/selnomex/ui/fragment/LiveAuthorLeavingFragment$1",
                            "onClick", "onClick(Landroid/view/View;)V");
            switch (v.getId()){
                case R.id.top_view:
                    break ;
            }
        }
    };

    /**
     * The title and pager become visible and scrolling is enabled together, or all three are
     * turned off. This uses views set in initView, so it must not be called earlier.
     */
    public void update(boolean show) {
        if(show){
            tv_replay_title.setVisibility(View.VISIBLE);
            mPager.setVisibility(View.VISIBLE);
            drag_layout.setCanScroll(true);
        } else {
            tv_replay_title.setVisibility(View.GONE);
            mPager.setVisibility(View.GONE);
            drag_layout.setCanScroll(false);
        }
    }
}
