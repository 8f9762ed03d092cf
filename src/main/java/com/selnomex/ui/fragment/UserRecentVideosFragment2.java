/*
 * Adds a selection-based batch delete to the recent-videos list. The list's adapter is replaced
 * with a VideoNewListAdapter, and every method below casts videoListAdapter to that type, so they
 * rely on getVideoListAdapter having built it. The user toggles delete mode and selects items,
 * optionally with selectAll. deleteSelected then asks for confirmation, deletes each selected
 * record through VideoObject and posts a DeleteRecentVideoResultEvent. Each reload refreshes the
 * adapter's selection state.
 */
package com.selnomex.ui.fragment;

import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.VideoListAdapter;
import com.selnomex.adapter.VideoNewListAdapter;
import com.selnomex.bean.BaseVideoItem;
import com.selnomex.bean.VideoBean;
import com.selnomex.bean.event.DeleteRecentVideoResultEvent;
import com.selnomex.pojo.VideoObject;
import com.selnomex.ui.interfaces.ISelection;
import com.selnomex.widget.ConfirmDialog;

import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserRecentVideosFragment2 extends UserRecentVideosFragment {

    @Override
    protected VideoListAdapter getVideoListAdapter() {
        // Builds the selectable adapter that the casts in this class depend on; it is sized from
        // the screen width.
        return new VideoNewListAdapter<VideoBean>(getContext(), getScreenWidth());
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
        // Flips the adapter's delete flag, so repeated calls alternate between showing and hiding
        // the per-item delete controls.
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
        // The adapter returns a set of video_id strings, and list items are matched against it by
        // that id.
        final HashSet<String> map = ((VideoNewListAdapter) videoListAdapter).getChooiceItem();
        // A null or empty selection only shows a toast and never opens the dialog.
        if (map == null || map.size() == 0) {
            showToast("\u8bf7\u9009\u62e9\u9700\u8981\u5220\u9664\u7684\u64ad\u653e\u8bb0\u5f55~");
            return;
        }
        // The deletion runs only inside the dialog callback, and only for button value 1; any
        // other button leaves the records untouched.
        showConfirm(getContext(), R.string.delete_recent_video, R.string._video_delete_history_confirm, new ConfirmDialog.OnClickListener() {
            @Override
            public void onClick(com.selnomex.widget.ConfirmDialog noticeDialog, int button) {
                switch (button) {
                    // 删除
                    case 1:
                        // 删除所有被选中的历史记录
                        List videoList = videoListAdapter.getList();
                        // Walks the adapter's whole list rather than the set, so ids in the set
                        // with no matching BaseVideoItem are ignored.
                        for (Object o : videoList) {
                            if (o instanceof BaseVideoItem) {
                                BaseVideoItem bean = (BaseVideoItem) o;
                                if (map.contains(bean.video_id)) {
                                    // Assumes each selected BaseVideoItem is a VideoBean; the cast
                                    // fails for any other subtype.
                                    VideoObject videoObject = new VideoObject((VideoBean) bean);
                                    videoObject.delete();
                                    MgAgent.onEvent(getContext(), "deleteHistory_remote_yes", bean.video_id + "", 9);
                                }
                            }
                        }
                        // The event is posted once after the loop, whatever the number of records
                        // deleted, so listeners can reload.
                        EventBus.getDefault().post(new DeleteRecentVideoResultEvent(true));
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
    public void loadData() {
        // The selection state is refreshed after the base load, so it reflects the reloaded list.
        super.loadData();
        ((VideoNewListAdapter) videoListAdapter).refreshSelection();
    }

}
