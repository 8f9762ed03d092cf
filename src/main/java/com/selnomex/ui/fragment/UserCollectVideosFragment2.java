/*
 * Multi-select version of the collected-videos list. It swaps in VideoNewListAdapter, whose set of
 * chosen video ids drives bulk uncollect. The host toggles delete mode with updateNeedDelete and
 * can select all. It then calls deleteSelected, which asks for confirmation and sends one
 * cancelCollect request per chosen video still in the list. Every successful load refreshes the
 * adapter's selection state. The casts to VideoNewListAdapter rely on videoListAdapter having come
 * from getVideoListAdapter.
 */
package com.selnomex.ui.fragment;

import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.VideoListAdapter;
import com.selnomex.adapter.VideoNewListAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.BaseVideoItem;
import com.selnomex.bean.VideosListResponse;
import com.selnomex.engine.VideoEngine;
import com.selnomex.ui.interfaces.ISelection;
import com.selnomex.widget.ConfirmDialog;

import java.util.HashSet;

public class UserCollectVideosFragment2 extends UserCollectVideosFragment {
    @Override
    protected VideoListAdapter getVideoListAdapter() {
        return new VideoNewListAdapter(getActivity(),getScreenWidth(),false,null,null);
    }

    /**
     * Flips delete mode: on becomes off, and off becomes on.
     */
    public void updateNeedDelete(){
        if(videoListAdapter.isNeedDelete())
            videoListAdapter.setIsNeedDelete(false);
        else
            videoListAdapter.setIsNeedDelete(true);
    }

    public void updateVideoCount(){
        // Copies video_count from the user held in UserCenter, so it needs a logged-in user.
        setVideoCount(UserCenter.user().video_count);
    }

    public void selectAll(){
        ((VideoNewListAdapter)videoListAdapter).chooiceAll();
    }

    public void deleteSelected(){

        // The ids of the chosen videos. If the set is null or empty, the method shows a toast and
        // returns before any dialog opens.
        final HashSet<String> map= ((VideoNewListAdapter)videoListAdapter).getChooiceItem();
        if(map == null || map.size() == 0){
            showToast("请选择需要取消收藏的视频~");
            return;
        }
        showConfirm(getContext(),R.string._video_delete_collect_confirm_title,R.string._video_delete_collect_confirm,new ConfirmDialog.OnClickListener(){
            @Override
            public void onClick(ConfirmDialog noticeDialog, int button) {
               // Button 1 confirms. Any other button closes the dialog without sending a request.
               switch(button){
                   case 1:
                    // Walks the adapter's current rows and keeps only BaseVideoItem entries whose
                    // video_id is in the chosen set, so a chosen id no longer in the list sends
                    // nothing. Each match gets its own cancelCollect request and analytics event.
                    for(Object o: videoListAdapter.getList()){
                        if(o instanceof BaseVideoItem){
                            BaseVideoItem bean = (BaseVideoItem) o;
                            if(map.contains(bean.video_id)){
                                new VideoEngine().cancelCollect(getContext(), UserCenter.user().ut,  bean.video_id);
                                MgAgent.onEvent(getContext(), "cancelCollect_remote_yes", "" + bean.video_id, 9);
                            }
                        }

                    }
                    break;
                   default:
                        break;
               }
            }
        });

    }

    public void setSelection(ISelection selection){
        // Does nothing until the adapter exists, so a selection passed in earlier is dropped.
        if(videoListAdapter != null)
            ((VideoNewListAdapter)videoListAdapter).setSelection(selection);
    }

    /**
     * 数据加载成功的逻辑
     */
    @Override
    public void onLoadSuccess(VideosListResponse t, boolean isRefresh) {
        // The base handles the page first; after that, the adapter's selection is refreshed
        // against the updated rows.
        super.onLoadSuccess(t,isRefresh);
        ((VideoNewListAdapter)videoListAdapter).refreshSelection();

    }

}
