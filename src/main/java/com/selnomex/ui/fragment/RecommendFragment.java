package com.selnomex.ui.fragment;

import com.selnomex.ui.base.BasePersonInfoListFragment;

/**
 * 动态-关注 for a user who follows nobody yet: users recommended to follow.
 */
public class RecommendFragment extends BasePersonInfoListFragment {

    @Override
    public VideoOfUserListType getType() {
        return VideoOfUserListType.RecomentList;
    }
}
