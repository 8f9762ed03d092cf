/*
 * Lists the current user's collected videos through the shared user-video list base, which reads
 * the list type from getType. Each resume starts analytics page timing and puts the list into
 * refreshing. Deleting a cell only opens a confirmation. When a CancelCollectVideoResultEvent
 * arrives, the count drops and the list reloads.
 */
package com.selnomex.ui.fragment;

import com.selnomex.adapter.holder.VideoCellSmall;
import com.selnomex.bean.VideoBean;
import com.selnomex.bean.event.CancelCollectVideoResultEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.engine.VideoEngine;
import com.selnomex.ui.base.BaseVideoOfUserListFragment;
import com.umeng.analytics.MobclickAgent;

public class UserCollectVideosFragment extends BaseVideoOfUserListFragment {
    
    /**
     * The value the base class reads through getType to choose the collected-videos list.
     */
    VideoOfUserListType type = VideoOfUserListType.UserCollectVideos;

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
        // Reloads on every resume, so the list is fetched again each time the page returns to the
        // foreground.
        getListView().toRefreshing();
    }

	@Override
	public VideoCellSmall.OnDeleteClickListener getOnVideoDeleteClickLister() {
		return new VideoCellSmall.OnDeleteClickListener() {
			@Override
			public void onDeleteClick(VideoBean video) {
				// Only asks for confirmation here; the list changes later, when onEventMainThread
				// sees a CancelCollectVideoResultEvent.
				new VideoEngine().deleteCollectConfirm(getActivity(), video);
			}
		};
	}

    @Override
    public void onEventMainThread(Event event) {
        if(event != null) {
        	super.onEventMainThread(event);
        	// The base handles the event first. Then each uncollect lowers videoCount by one, for
        	// example 5 to 4, before the reload.
        	if(event instanceof CancelCollectVideoResultEvent) {
        		videoCount--;
        		doRefresh();
        	}
        }
    }
    
}
