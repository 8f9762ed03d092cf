package com.selnomex.ui.fragment;

import com.selnomex.ui.base.BasePersonInfoListFragment;

/**
 * 关注: the users whom the user of PersonFansAndIdolAty (extra userId) follows.
 */
public class PersonIdolFragment extends BasePersonInfoListFragment {

    @Override
    public VideoOfUserListType getType() {
        return VideoOfUserListType.PersonIdolList;
    }
}
