/*
 * Builds a tabbed pager of video lists. The first two tabs are fixed, hot and all, and one more
 * tab follows for each video category. Categories come from a VideoCategoryEvent or from the
 * static GameDetailVideoListAty.videoCategory. initData creates the fragments and titles, binds
 * them to the ViewPager and indicator, and can run again when the first category event arrives
 * after setup. EventBus registration lasts from onCreate to onDestroy.
 */
package com.selnomex.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.MyFragmentPagerAdapter;
import com.selnomex.bean.VideoCategory;
import com.selnomex.bean.event.LoginResultEvent;
import com.selnomex.bean.event.LoginStateEvent;
import com.selnomex.bean.event.VideoCategoryEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.ui.GameDetailVideoListAty;
import com.selnomex.ui.base.BaseTitleFragment;
import com.selnomex.widget.TopNavigationTabIndicator.LittleTabPageIndicator;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends BaseTitleFragment {

    private View view;
    private LittleTabPageIndicator indicator;
    private ViewPager mPager;

    /**
     * Page fragments in tab order; the indices match tabTitles.
     */
    private ArrayList<Fragment> fragmentsList;

    Fragment gamePopularVideoFragment;
    Fragment gameVideosFragment;

    private String[] tabTitles;
    LittleTabPageIndicator.OnTabSelectedListener onTabSelecteListener;

    /**
     * Category list; once set, later category events are ignored.
     */
    private ArrayList<VideoCategory> videoCategory;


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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event != null) {
            if (event instanceof LoginResultEvent) {
            } else if (event instanceof LoginStateEvent) {
                // Only a successful login-state change triggers doRefresh.
                if (((LoginStateEvent) event).isSuccess) {
                    doRefresh();
                }
            } else if (event instanceof VideoCategoryEvent) {
                // 由事件推送得到视频标签时在这里初始化
                if (videoCategory == null) {
                    videoCategory = ((VideoCategoryEvent) event).videoCategoryArrayList;
                    initData();
                }
            }
        }
    }

    public void doRefresh() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.base_game_video_fragment, container, false);
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        tabTitles = getResources().getStringArray(R.array._game_detail_video_tab_title);
        indicator = (LittleTabPageIndicator) view.findViewById(R.id.indicator);
        mPager = (ViewPager) view.findViewById(R.id.view_pager);
        mPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        getNavigationBar().setVisibility(View.GONE);
        // On a second run, clears the old pages and reruns initView, which rebinds the views and
        // reloads the default titles.
        if (fragmentsList != null) {
            fragmentsList.clear();
            initView();
        }
        if (videoCategory == null) {
            // Falls back to the shared static list when no event has supplied categories.
            videoCategory = GameDetailVideoListAty.videoCategory; // 没有通过事件推送得到时,使用GameDetailVideoListAty中的视频标签
        }

        fragmentsList = new ArrayList<>();

        gamePopularVideoFragment = new GamePopularVideoFragment();
        gameVideosFragment = new GameVideosFragment();

        fragmentsList.add(gamePopularVideoFragment);
        fragmentsList.add(gameVideosFragment);
        if (null != videoCategory) {
            tabTitles = null;
            // Two extra slots are added for the fixed tabs; for example, 3 categories give 5
            // titles, with the categories at indices 2 to 4.
            tabTitles = new String[videoCategory.size() + 2];
            tabTitles[0] = getString(R.string._game_detail_hot);
            tabTitles[1] = getString(R.string._game_detail_all);
            for (int i = 0, len = videoCategory.size(); i < len; i++) {
                VideoCategory tab = videoCategory.get(i);
                tabTitles[i + 2] = tab.category_name;
                fragmentsList.add(GameVideoCategoriesFragment.newInstance(videoCategory.get(i)));
            }
        }
        mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
        // 设置默认页面
        mPager.setCurrentItem(0);
        //设置缓存的页面数量,这么多个可以避免被释放，方便获取
        mPager.setOffscreenPageLimit(tabTitles.length);
        indicator.setViewPager(mPager, tabTitles);
        // The indicator is notified only when more than two titles exist.
        if (tabTitles.length > 2)
            indicator.notifyDataSetChanged();
        initOnTabReselectedListener();
        indicator.setOnTabSelectedListener(onTabSelecteListener);
    }


    private void initOnTabReselectedListener() {
        // The tab selection listener is installed but does nothing on selection.
        onTabSelecteListener = new LittleTabPageIndicator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
            }
        };
    }
}
