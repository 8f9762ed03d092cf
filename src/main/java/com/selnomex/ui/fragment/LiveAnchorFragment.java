/*
 * Shows a live room's author information and announcement, with the navigation bar hidden.
 * update() may run before the views are assigned: it always stores the author, and initData
 * replays the stored author once assignViews has run. Views are looked up through the host
 * activity rather than through the fragment's own view.
 */
package com.selnomex.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendarel.yiyue.R;
import com.selnomex.bean.UserBean;
import com.selnomex.ui.base.BaseTitleFragment;
import com.selnomex.widget.VideoAuthorInfoView;

public class LiveAnchorFragment extends BaseTitleFragment {
    private Activity mContext;
    private VideoAuthorInfoView layoutVideoAuthorInfo;
    private TextView tvAnnouncementTitle;
    private TextView tvLiveAnnouncement;
    private UserBean author;

    @Override
    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = getActivity();
        return inflater.inflate(R.layout.fragment_live_anchor, container, false);
    }

    private void assignViews() {
        layoutVideoAuthorInfo = (VideoAuthorInfoView) findViewById(R.id.layout_video_author_info);
        tvAnnouncementTitle = (TextView) findViewById(R.id.tv_announcement_title);
        tvLiveAnnouncement = (TextView) findViewById(R.id.tv_live_announcement);
    }

    @Override
    public void initView() {
        super.initView();
        assignViews();
        hideLoadingView();
        getNavigationBar().setVisibility(View.GONE);
    }
    
    @Override
    public void initData() {
        super.initData();
        if (author != null) {
            update(author);
        }
    }

    /**
     * Searches the host activity's view hierarchy, so mContext must already be set by
     * onCreateFragmentView and the inflated layout must be attached within that activity.
     */
    private View findViewById(int id) {
        return mContext.findViewById(id);
    }

    /**
     * The views are updated only after they are assigned. A null author is still stored, replacing
     * any author that initData would otherwise replay.
     */
    public void update(UserBean author) {
        if (author != null && layoutVideoAuthorInfo != null) {
            layoutVideoAuthorInfo.updateView(author);
            tvLiveAnnouncement.setText(author.announcement);
        }
        this.author = author;
    }
}
