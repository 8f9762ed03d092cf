/*
 * Adds a multi-select batch delete to the user's own video list. It swaps in a
 * VideoNewListAdapter, and every method casts videoListAdapter to that type. The user toggles
 * delete mode and selects videos, optionally with selectAll. After confirmation, deleteSelected
 * sends a remote delete for each selected video whose author matches the logged-in user. Each
 * successful load refreshes the adapter's selection.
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
import com.selnomex.util.StringUtils;
import com.selnomex.widget.ConfirmDialog;

import java.util.HashSet;
import java.util.List;

public class UserSelfVideosFragment2 extends UserSelfVideosFragment {

    @Override
    protected VideoListAdapter getVideoListAdapter() {
        // Builds the selectable adapter for this list, passing false and two null extras; the
        // casts below depend on this type.
        return new VideoNewListAdapter<>(getActivity(), getScreenWidth(), false, null, null);
    }

    @Override
    public void initView() {
        super.initView();
        setListviewPaddingTop(0);
    }

    /**
     * 控制item删除按钮的显示隐藏
     */
    public void updateNeedDelete() {
        if (videoListAdapter.isNeedDelete()) {
            videoListAdapter.setIsNeedDelete(false);
        } else {
            videoListAdapter.setIsNeedDelete(true);
        }
    }

    public void selectAll() {
        ((VideoNewListAdapter) videoListAdapter).chooiceAll();
    }

    public void deleteSelected() {
        // The set holds the selected video_id strings; if it is null or empty, only a toast is
        // shown and no dialog opens.
        final HashSet<String> map = ((VideoNewListAdapter) videoListAdapter).getChooiceItem();
        if (map == null || map.size() == 0) {
            showToast("\u8bf7\u9009\u62e9\u9700\u8981\u5220\u9664\u7684\u89c6\u9891~");
            return;
        }

        // The deletes run only when the dialog reports button 1.
        showConfirm(getContext(), R.string.delete_user_self_video, R.string._video_delete_confirm, new ConfirmDialog.OnClickListener() {
            @Override
            public void onClick(com.selnomex.widget.ConfirmDialog noticeDialog, int button) {
                switch (button) {
                    // 删除
                    case 1:
                        // 逐个删除被选中且属于当前用户的视频
                        List listdata = videoListAdapter.getList();
                        for (Object obj : listdata) {
                            if (obj instanceof BaseVideoItem) {
                                BaseVideoItem bean = (BaseVideoItem) obj;
                                boolean isUserVideo = false;
                                // A video counts as the user's own only when a user is logged in
                                // and both user ids are non-empty and equal. A missing author or
                                // id leaves isUserVideo false, so the video is skipped even if
                                // selected.
                                if (UserCenter.user() != null && !StringUtils.isEmpty(UserCenter.user().user_id)
                                        && bean != null && bean.author != null && !StringUtils.isEmpty(bean.author.user_id)) {
                                    isUserVideo = UserCenter.user().user_id.equals(bean.author.user_id);
                                }
                                // 删除自己的视频
                                if (map.contains(bean.video_id) && isUserVideo) {
                                    // Sends one remote delete per matching video, using the
                                    // logged-in user's token, and logs one analytics event per
                                    // video.
                                    new VideoEngine().delete(getContext(), UserCenter.user().ut, bean.video_id);
                                    MgAgent.onEvent(getContext(), "delete_remote_yes", bean.video_id + "", 9);
                                }
                            }
                        }
                        break;
                }
            }

        });
    }

    public void setSelection(ISelection selection) {
        if (videoListAdapter != null) {
            ((VideoNewListAdapter) videoListAdapter).setSelection(selection);
        }
    }

    @Override
    public void onLoadSuccess(VideosListResponse response, boolean isRefresh) {
        // Refreshes the selection after the base class has applied the response, so it matches the
        // new rows.
        super.onLoadSuccess(response, isRefresh);
        ((VideoNewListAdapter) videoListAdapter).refreshSelection();
    }
}
