package com.selnomex.ui.fragment;

import com.selnomex.ui.base.BaseVideoOfGameListFragment;

/**
 * 游戏-热门: the most watched videos of the game.
 */
public class GamePopularVideoFragment extends BaseVideoOfGameListFragment {

    @Override
    public VideoOfGameListType getType() {
        return VideoOfGameListType.Game_Popular_Video;
    }
}
