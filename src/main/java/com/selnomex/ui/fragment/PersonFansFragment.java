package com.selnomex.ui.fragment;

import com.selnomex.ui.base.BasePersonInfoListFragment;

/**
 * 粉丝: the users who follow the user of PersonFansAndIdolAty (extra userId).
 */
public class PersonFansFragment extends BasePersonInfoListFragment {

    @Override
    public VideoOfUserListType getType() {
        return VideoOfUserListType.PersonFansList;
    }
}
