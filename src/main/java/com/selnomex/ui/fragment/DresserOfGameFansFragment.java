package com.selnomex.ui.fragment;

import com.selnomex.ui.base.BasePersonInfoListFragment;

/**
 * 达人: the popular users of the game of GameDetailVideoListAty (extra videoItemID).
 */
public class DresserOfGameFansFragment extends BasePersonInfoListFragment {

    @Override
    public VideoOfUserListType getType() {
        return VideoOfUserListType.DresserList;
    }
}
