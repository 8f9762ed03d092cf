package com.selnomex.ui.fragment;

import com.selnomex.ui.base.BaseDynamicVideoListFragment;

/**
 * 搜索-视频: the videos that match the keyword of SearchAty.
 */
public class SearchVideosFragment extends BaseDynamicVideoListFragment {

    @Override
    public VideoListType getType() {
        return VideoListType.SearchVideos;
    }
}
