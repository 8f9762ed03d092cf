package com.selnomex.ui.fragment;

import com.selnomex.ui.base.BaseVideoOfGameListFragment;

/**
 * 游戏-全部: all videos of the game, newest first.
 */
public class GameVideosFragment extends BaseVideoOfGameListFragment {

    @Override
    public VideoOfGameListType getType() {
        return VideoOfGameListType.AllGameVideos;
    }
}
