/*
 * Shows a user's live-replay videos through the shared user-video list base, selected by the type
 * returned from getType. Resume and pause bracket analytics page timing. Deleting a cell opens the
 * collect-delete confirmation. A CancelCollectVideoResultEvent lowers videoCount by one and
 * reloads.
 */
package com.selnomex.ui.fragment;

import com.selnomex.adapter.holder.VideoCellSmall;
import com.selnomex.bean.VideoBean;
import com.selnomex.bean.event.CancelCollectVideoResultEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.engine.VideoEngine;
import com.selnomex.ui.base.BaseVideoOfUserListFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户直播回放
 */
public class UserLiveReplayVideosFragment extends BaseVideoOfUserListFragment {
    
    /**
     * The value the base reads through getType to pick this list.
     */
    VideoOfUserListType type = VideoOfUserListType.UserLiveReplayVideos;

    @Override
    public VideoOfUserListType getType() {
        return type;
    }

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
    }

	@Override
	public VideoCellSmall.OnDeleteClickListener getOnVideoDeleteClickLister() {
		return new VideoCellSmall.OnDeleteClickListener() {
			@Override
			public void onDeleteClick(VideoBean video) {
				new VideoEngine().deleteCollectConfirm(getActivity(), video);
			}
		};
	}

    @Override
    public void onEventMainThread(Event event) {
        // Null events are dropped before the base sees them; others reach the base first. For
        // example, videoCount goes from 3 to 2 and the list then reloads.
        if(event != null) {
        	super.onEventMainThread(event);
            if(event instanceof CancelCollectVideoResultEvent) {
        		videoCount--;
        		doRefresh();
            }
        }
    }
    
}
