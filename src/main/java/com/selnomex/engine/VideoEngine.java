/*
 * Opens video and profile screens, converts VideoObject lists to VideoBean lists, and runs the
 * delete, unfavorite and history-removal actions behind a confirm dialog. The instance methods
 * share one ConfirmDialog: each confirm method calls showConfirm with a message and a click
 * handler, and button 1 runs the action. Remote actions go through HttpManager.loadData and report
 * success with an EventBus event and a toast. History removal is local and posts its event
 * directly.
 */
package com.selnomex.engine;

import android.content.Context;

import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.BaseResponse;
import com.selnomex.bean.VideoBean;
import com.selnomex.bean.event.CancelCollectVideoResultEvent;
import com.selnomex.bean.event.DeleteRecentVideoResultEvent;
import com.selnomex.bean.event.DeleteVideoResultEvent;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.pojo.VideoObject;
import com.selnomex.ui.PersonalHomepageAty;
import com.selnomex.ui.VideoDetailsAty;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.StringUtils;
import com.selnomex.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoEngine {

    /**
     * Created by the first showConfirm call with that call's Context and reused afterwards; later
     * confirms replace only its message and listener.
     */
    private ConfirmDialog dialog;

    /**
     * 跳转视频播放界面
     *
     * @param context
     * @param videoId
     * @param onlineState
     */
    public static void startVideoDetailAty(Context context, String videoId, boolean onlineState) {
        VideoDetailsAty.StartVideoDetailsAty(context, videoId, onlineState);
    }

    /**
     * 个人主页
     *
     * @param context
     * @param user_id
     */
    public static void startPersonalHomepageAty(Context context, String user_id) {
        PersonalHomepageAty.startPersonalHomepageAty(context, user_id);
    }

    /**
     * videoObject to videoBean
     *
     * @param videoObjectList
     * @return
     */
    public static ArrayList<VideoBean> toVideoBeanList(List<VideoObject> videoObjectList) {
        // A null input returns null rather than an empty list, and an empty input gives an empty
        // list. The result is presized to the input size and keeps the input order.
        ArrayList<VideoBean> videoBeanList = null;
        if (videoObjectList == null) {
            return null;
        } else {
            videoBeanList = new ArrayList<>(videoObjectList.size());
        }
        for (VideoObject vo : videoObjectList) {
            videoBeanList.add(new VideoBean(vo));
        }
        return videoBeanList;
    }

    //---------
    // 视频操作：删除，取消收藏，删除历史
    //---------
    public void delete(final Context context, String ut, String videoId) {
        // The video id goes into the path: for example, id "42" gives HOSTNAME +
        // "videos/42/delete". The params come from getDeleteVideoParams with the token.
        HttpManager.loadData("post", Url.HOSTNAME + "videos/" + videoId + "/delete", HttpManager.getDeleteVideoParams(ut), new OnRequestListener() {
            @Override
            public void loadDataSuccess(Object t) {
                if (((BaseResponse) t).isSuccess()) {
                    // Both the event and the toast are skipped when context is null, so a null
                    // context also means DeleteVideoResultEvent subscribers are not told.
                    if (context != null) {
                        EventBus.getDefault().post(new DeleteVideoResultEvent(true));
                        CommonUnity.showToast(context, R.string._delete_success);
                    }
                } else {
                    if (context != null) {
                        CommonUnity.showToast(context, ((BaseResponse) t).errmsg);
                    }
                }
            }

            @Override
            public void loadDataError(Throwable e) {
                if (context != null) {
                    CommonUnity.showToast(context, R.string._delete_failure);
                }
            }
        }, BaseResponse.class);
    }

    public void cancelCollect(final Context context, String ut, String videoId) {
        // Requires a logged-in user, because the user id for the unfavorite params is read from
        // UserCenter.user().
        OkParams collectVideoParams = HttpManager.getCollectSubmitVideoParams(ut, videoId, UserCenter.user().user_id);
        String url = Url.HOSTNAME + "user/opt/unfavorite-video";
        HttpManager.loadData("get", url, collectVideoParams, new OnRequestListener() {
            @Override
            public void loadDataSuccess(Object t) {
                if (((BaseResponse) t).isSuccess()) {
                    // Unlike delete, this posts the event even when context is null; only the
                    // toast depends on the context.
                    EventBus.getDefault().post(new CancelCollectVideoResultEvent(true));
                    if (context != null) {
                        CommonUnity.showToast(context, R.string._video_delete_collect_success);
                    }
                } else {
                    if (context != null) {
                        CommonUnity.showToast(context, ((BaseResponse) t).errmsg);
                    }
                }
            }

            @Override
            public void loadDataError(Throwable e) {
                if (context != null) {
                    CommonUnity.showToast(context, R.string._video_delete_collect_failure);
                }
            }
        }, BaseResponse.class);
    }

    //对话框
    public void deleteCollectConfirm(final Context context, final VideoBean bean) {
        showConfirm(context, R.string._video_delete_collect_confirm, new ConfirmDialog.OnClickListener() {
            @Override
            public void onClick(ConfirmDialog noticeDialog, int button) {
                // Only button 1 starts the action; any other button does nothing.
                switch (button) {
                    case 1:
                        VideoEngine.this.cancelCollect(context, UserCenter.user().ut, bean.video_id);
                        break;
                }
            }
        });
    }

    public void deleteHistoryConfirm(final Context context, final VideoBean bean) {
        showConfirm(context, R.string._video_delete_history_confirm, new ConfirmDialog.OnClickListener() {
            @Override
            public void onClick(ConfirmDialog noticeDialog, int button) {
                switch (button) {
                    case 1:
                        // History removal is local: the bean is wrapped back into a VideoObject
                        // and deleted with no network call, and the event is posted right after.
                        new VideoObject(bean).delete();
                        EventBus.getDefault().post(new DeleteRecentVideoResultEvent(true));
                        break;
                }
            }
        });
    }

    public void deleteSelfVideoConfirm(final Context context, final VideoBean bean) {
        // The confirm is shown only when the current user id is non-empty and equals the author's
        // id. Any null along the way makes this false, and the method then does nothing.
        boolean isISelf = (UserCenter.user() != null && !StringUtils.isEmpty(UserCenter.user().user_id))
                && (bean != null && bean.author != null && !StringUtils.isEmpty(bean.author.user_id)
                && UserCenter.user().user_id.equals(bean.author.user_id));
        if (isISelf) {
            // The click is logged before the dialog opens; the confirm is logged separately, after
            // the delete request has been started.
            MgAgent.onEvent(context, "delete_clicked", "" + bean.video_id, 9);
            showConfirm(context, R.string._video_delete_confirm, new ConfirmDialog.OnClickListener() {
                @Override
                public void onClick(ConfirmDialog noticeDialog, int button) {
                    switch (button) {
                        case 1:
                            VideoEngine.this.delete(context, UserCenter.user().ut, bean.video_id);
                            MgAgent.onEvent(context, "delete_remote_yes", "" + bean.video_id, 9);
                            break;
                    }
                }
            });
        }
    }

    private void showConfirm(Context context, int msgResId, ConfirmDialog.OnClickListener listener) {
        // Because the dialog is created only once, a Context passed in a later call is never used
        // to build it.
        if (dialog == null) {
            dialog = new ConfirmDialog(context);
        }
        dialog.setMessage(msgResId);
        dialog.setOnClickListener(listener);
        dialog.show();
    }
}
