package com.selnomex.ui.fragment;

import com.selnomex.ui.base.BaseDynamicVideoListFragment;

/**
 * 动态-关注: the videos of the users the current user follows.
 */
public class Dynamic_Attention_VideoListFragment extends BaseDynamicVideoListFragment {

    @Override
    public VideoListType getType() {
        return VideoListType.Dynamic_Attention;
    }
}
