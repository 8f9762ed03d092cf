/*
 * Shows a fixed list of GameBean items, passed in through the fragment arguments, in the base
 * class's RecyclerView with 10dp side padding. Each resume reattaches the adapter and shows or
 * hides the empty view by its item count.
 */
package com.selnomex.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.selnomex.adapter.GameTabAdapter;
import com.selnomex.bean.GameBean;
import com.selnomex.ui.base.BaseRecyclerViewFragment;
import com.selnomex.util.AndroidUtils;

import java.util.ArrayList;

public class GameTabFragment extends BaseRecyclerViewFragment {

    private GameTabAdapter mAdapter;
    private ArrayList<GameBean> games;
    private static final String KEY_GAME_LIST = "game_list";
    private int dip10;
    /**
     * A null list throws; an empty list is accepted and shows the empty view.
     */
    public static GameTabFragment newInstance(ArrayList<GameBean> games){
        if(games==null)
            throw new IllegalArgumentException("games not be null !");
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_GAME_LIST, games);

        GameTabFragment fragment = new GameTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ArrayList<GameBean> getGames(){
        if(games == null){
            Bundle args = getArguments();
            if(args != null){
                games = args.getParcelableArrayList(KEY_GAME_LIST);
            }
        }
        return games;
    }

    @Override
    public void initView() {
        super.initView();
        dip10 = AndroidUtils.dip2px(getActivity(), 10);
        getNavigationBar().setVisibility(View.GONE);
        mRecyclerView.setPadding(dip10, 0, dip10, 0);
        // Clearing the cache makes getGames read the list from the arguments again.
        games = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void loadData() {
        // The adapter is built once and reattached on every resume.
        if(mAdapter == null){
            mAdapter = new GameTabAdapter(getGames());
        }
        mRecyclerView.setAdapter(mAdapter);
        noData();
    }

    private boolean noData() {
        boolean b = false;
        // The empty view is shown when there is no adapter or it has zero items, and hidden
        // otherwise.
        if(mAdapter == null||mAdapter.getItemCount()<=0){
            showEmptyView();
            b = true;
        }else{
            hideEmptyView();
        }
        return b;
    }

}
