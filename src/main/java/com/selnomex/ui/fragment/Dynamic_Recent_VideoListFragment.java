package com.selnomex.ui.fragment;

import com.selnomex.ui.base.BaseDynamicVideoListFragment;

/**
 * 动态-广场: the most recent videos of everyone.
 */
public class Dynamic_Recent_VideoListFragment extends BaseDynamicVideoListFragment {

    @Override
    public VideoListType getType() {
        return VideoListType.Dynamic_Recent;
    }
}
