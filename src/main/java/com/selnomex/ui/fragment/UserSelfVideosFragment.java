/*
 * Lists the current user's own videos with a small-cell delete action. Deletion goes through
 * VideoEngine's confirmation flow. The list refreshes on every resume and after each
 * DeleteVideoResultEvent, which also lowers the inherited video count by one. Page views are
 * reported to MobclickAgent on resume and pause.
 */
package com.selnomex.ui.fragment;

import com.selnomex.adapter.holder.VideoCellSmall;
import com.selnomex.bean.VideoBean;
import com.selnomex.bean.event.DeleteVideoResultEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.engine.VideoEngine;
import com.selnomex.ui.base.BaseVideoOfUserListFragment;
import com.umeng.analytics.MobclickAgent;

public class UserSelfVideosFragment extends BaseVideoOfUserListFragment {

    BaseVideoOfUserListFragment.VideoOfUserListType type = BaseVideoOfUserListFragment.VideoOfUserListType.UserSelfVideos;

    @Override
    public BaseVideoOfUserListFragment.VideoOfUserListType getType() {
        return type;
    }

    /**
     * Left empty on purpose, so no empty-state view is shown for this list.
     */
    @Override
    public void showEmptyView() {
    }

    @Override
    public void hideEmptyView() {
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        // Forces a pull-to-refresh on every resume, so videos uploaded or deleted elsewhere appear
        // when the user returns.
        getListView().toRefreshing();
    }

    @Override
    public VideoCellSmall.OnDeleteClickListener getOnVideoDeleteClickLister() {
        return new VideoCellSmall.OnDeleteClickListener() {

            @Override
            public void onDeleteClick(VideoBean video) {
                VideoEngine engine = new VideoEngine();
                // Each tap gets a new engine, and the engine handles the confirmation before any
                // delete.
                engine.deleteSelfVideoConfirm(getActivity(), video);
            }
        };
    }

    @Override
    public void onEventMainThread(Event event) {
        // Null events are dropped before reaching the base handler.
        if (event != null) {
            super.onEventMainThread(event);
            if (event instanceof DeleteVideoResultEvent) {
                // Lowers the count by one for each delete event received, then reloads the list.
                videoCount--;
                doRefresh();
            }
        }
    }
}
