package com.selnomex.ui.fragment;

import com.selnomex.ui.base.BasePersonInfoListFragment;

/**
 * 搜索-主播: the anchors that match the keyword of SearchAty.
 */
public class SearchAnchorFragment extends BasePersonInfoListFragment {

    @Override
    public VideoOfUserListType getType() {
        return VideoOfUserListType.SearchList;
    }
}
