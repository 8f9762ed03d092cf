/*
 * Builds the live section's tabs: a fixed recommend tab, then one LiveListFragment per game that
 * LiveEngine.getCateGames returns. initView places a TabPageIndicator in the navigation bar, and
 * initData binds it to the pager and starts the first load. loadGames runs again on refresh() and
 * on login events whose state differs from the one recorded at the last load. genGameData rebuilds
 * fragmentsList in place, reusing pages for ids that are still present. notifyChanged pushes the
 * list and tabTitles to the adapter and indicator. If the load fails and there are no tabs yet,
 * only the recommend tab is shown. Selecting a tab refreshes that page.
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
import com.selnomex.bean.GameBean;
import com.selnomex.bean.GamesListResponse;
import com.selnomex.bean.event.LoginStateEvent;
import com.selnomex.engine.LiveEngine;
import com.selnomex.network.OnRequestListener;
import com.selnomex.ui.base.BaseTitleFragment;
import com.selnomex.ui.interfaces.IRefreshable;
import com.selnomex.widget.MGViewPager;
import com.selnomex.widget.TopNavigationTabIndicator.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LiveTabFragment extends BaseTitleFragment implements IRefreshable {

    private View view;

    private MGViewPager mPager;
    private ArrayList<Fragment> fragmentsList;
    private MyFragmentPagerAdapter mAdapter;
    private TabPageIndicator indicator;
    private String[] tabTitles;

    /**
     * The login state recorded at the start of the last loadGames, used to skip events that change
     * nothing.
     */
    private boolean isLogin = false;

    @Override
    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root is kept because initView looks up the pager in it.
        view = inflater.inflate(R.layout.fg_homepager, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so login events are received while
        // the view is being rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventLoginState(LoginStateEvent event) {
        // Example: the last load ran while logged out, and an event comes after login, so the tabs
        // reload. A second event with no change is ignored.
        if (isLogin != UserCenter.isLogin()) {
            loadGames();
        }
    }

    @Override
    public void refresh() {
        loadGames();
    }

    @Override
    public void initView() {
        super.initView();

        indicator = new TabPageIndicator(getContext());
        indicator.setWarpContent(true);
        indicator.setTextSize(15);

        mPager = (MGViewPager) view.findViewById(R.id.vPager);
        hideLeftView(true);
        getNavigationBar().setMiddlePadding(0, 0);
        getNavigationBar().setMiddleView(indicator);
    }

    @Override
    public void initData() {
        fragmentsList = new ArrayList<Fragment>();
        // The adapter holds this same list object. genGameData and initOnlyRecommend therefore
        // change it in place with clear and add calls rather than replacing it.
        mAdapter = new MyFragmentPagerAdapter<Fragment>(this.getChildFragmentManager(),
                fragmentsList);
        mPager.setAdapter(mAdapter);
        // tabTitles is still null on the first call. The real titles arrive through setTabTitles
        // in notifyChanged.
        indicator.setViewPager(mPager, tabTitles);
        indicator.setOnTabSelectedListener(new TabPageIndicator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                refreshTab(position);
            }
        });

        setLoadingView();
        loadGames();
    }

    private void refreshTab(int position) {
        // Positions outside the current list are ignored, and so are pages that do not implement
        // IRefreshable.
        if(fragmentsList != null && position >= 0 && position < fragmentsList.size()){
            Fragment f = fragmentsList.get(position);
            if(f != null && f instanceof IRefreshable){
                ((IRefreshable)f).refresh();
            }
        }
    }

    private void loadGames(){
        // The login state is recorded before the request, so a login event that arrives while the
        // request is in flight is still compared against it.
        isLogin = UserCenter.isLogin();
        LiveEngine.getCateGames(new OnRequestListener<GamesListResponse>() {
            @Override
            public void loadDataSuccess(GamesListResponse gamesListResponse) {
                hideLoadingView();
                // The response can arrive after the fragment is detached or its activity is
                // finishing, and then nothing is updated.
                if(getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                if(gamesListResponse != null && gamesListResponse.isSuccess() && gamesListResponse.data != null &&
                        gamesListResponse.data.games != null && !gamesListResponse.data.games.isEmpty()){

                    boolean changed = genGameData(gamesListResponse.data.games);
                    if(changed){
                        notifyChanged();
                    }
                } else {
                    // An unsuccessful or empty response takes the same path as a network failure,
                    // with a null Throwable.
                    loadDataError(null);
                }
            }

            @Override
            public void loadDataError(Throwable throwable) {
                hideLoadingView();
                if(getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                showToast(R.string._live_cate_game_failure);
                // The recommend-only fallback applies only when there are no tabs yet. Tabs from
                // an earlier load stay.
                if(mAdapter.getCount() <= 0) {
                    initOnlyRecommend();
                    notifyChanged();
                }
            }
        });
    }

    private void initOnlyRecommend(){
        tabTitles = new String[]{getString(R.string._live_recommend)};

        fragmentsList.clear();
        fragmentsList.add(LiveListFragment.newInstance(LiveListFragment.GAME_ID_RECOMMEND));
    }

    private void notifyChanged(){
        mAdapter.notifyDataSetChanged();
        indicator.setTabTitles(tabTitles);
    }

    /**
     * 生成游戏开播列表数据，已存在的游戏页面会被复用
     * @return 返回是否有数据有所改变
     */
    private boolean genGameData(List<GameBean> games) {
        boolean changed = false;
        if(games != null && !games.isEmpty()){
            // With 3 games, temp and tempIds are both 4 long: recommend first, then each game in
            // order. j always equals i, so index 0 stays reserved.
            String[] temp = new String[games.size() + 1];
            ArrayList<String> tempIds = new ArrayList<>(games.size() + 1);
            temp[0] = getString(R.string._live_recommend);
            tempIds.add(LiveListFragment.GAME_ID_RECOMMEND);
            GameBean game;
            int j = 1;
            for(int i = 1, len = games.size(); i <= len; i++){
                game = games.get(i - 1);
                temp[j] = game.name;
                tempIds.add(game.game_id);
                j++;
            }

            HashMap<String, Integer> tempExits = new HashMap<>();
            // The cast holds because every page in the list comes from
            // LiveListFragment.newInstance. If an id repeats, the later index wins.
            for(int i = 0, len = fragmentsList.size(); i < len; i++){
                Fragment f = fragmentsList.get(i);
                String gameId = ((LiveListFragment)f).getGameId();
                if(tempIds.contains(gameId)){
                    tempExits.put(gameId, i);
                }
            }
            ArrayList<Fragment> tempList = new ArrayList<>(temp.length);
            // Trace: old pages [recommend, A, B] and new games [B, C] give [old recommend, old B,
            // new C]. Page A is dropped.
            for(String game_id : tempIds){
                if(tempExits.containsKey(game_id)){
                    tempList.add(fragmentsList.get(tempExits.get(game_id)));
                } else {
                    tempList.add(LiveListFragment.newInstance(game_id));
                }
            }
            tabTitles = temp;

            // changed is true for any non-empty input, even when the ids match the old ones. So
            // every successful load calls notifyChanged.
            changed = true;
            fragmentsList.clear();
            fragmentsList.addAll(tempList);
        }
        return changed;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        // MgAgent is given the same page start and end as MobclickAgent, keyed by the same class
        // name.
        MgAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MgAgent.onPageEnd(getClass().getName());
    }

}
