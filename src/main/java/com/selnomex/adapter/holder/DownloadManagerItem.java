/*
 * Binds one row of a download manager list, either as a section header with an optional clear-all
 * action or as a download task with icon, title, status text, size and progress.
 * update(DownloadTaskInfo) decides from the task whether it is finished. Finished tasks hide the
 * progress views and show the time since the last change; unfinished ones show status text and
 * progress and get a listener built on demand. That listener feeds status, progress and completion
 * back into the same view methods, which post widget changes to the main thread through the
 * holder's handler. Cancel, clear-all and completion are announced as DownloadListEvent posts on
 * the default EventBus.
 */
package com.selnomex.adapter.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.download.network.MyDownloadListener;
import com.selnomex.bean.event.DownloadListEvent;
import com.selnomex.bean.event.base.DownloadStartEvent;
import com.selnomex.ui.DownloadManagerAty;
import com.selnomex.ui.GameDetailVideoListAty;
import com.selnomex.util.StringUtils;
import com.selnomex.util.TimeUtil;
import com.selnomex.util.Utility;
import com.selnomex.widget.DownloadButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadManagerItem extends RecyclerView.ViewHolder {
    private static final String TAG = "DownloadManagerItem";

    private View container;
    private RelativeLayout rl_title;
    private TextView tv_title, tv_clear_all;
    private RelativeLayout rl_content;
    private RoundedImageView riv_head_portrait;
    private TextView tv_name, tv_sub, tv_size;
    private DownloadButton btn_download;
    private ProgressBar pb_progress;
    private ImageView iv_cancel;

    /**
     * Id of the bound task. It is read by the cancel click and by the listener, so a task bind
     * must set it before either runs.
     */
    private String downloadId;
    private DownloadTaskInfo info;
    /**
     * Built on demand by getDownloadListener and reset to null on each task bind.
     */
    private MyDownloadListener listener;
    /**
     * Bound to the main looper, so text and progress changes posted from any thread run on the UI
     * thread.
     */
    private Handler handler;


    /**
     * Inflates the row layout without a parent and wraps it in a new holder.
     */
    public static DownloadManagerItem getInstance(Context ctx) {
        View itemView = View.inflate(ctx, R.layout.item_download_manager, null);
        return new DownloadManagerItem(itemView);
    }

    public DownloadManagerItem(View itemView) {
        super(itemView);
        container = itemView;
        rl_title = (RelativeLayout) container.findViewById(R.id.rl_title);
        tv_title = (TextView) container.findViewById(R.id.tv_title);
        tv_clear_all = (TextView) container.findViewById(R.id.tv_clear_all);
        rl_content = (RelativeLayout) container.findViewById(R.id.rl_content);
        riv_head_portrait = (RoundedImageView) container.findViewById(R.id.riv_head_portrait);
        tv_name = (TextView) container.findViewById(R.id.tv_name);
        tv_sub = (TextView) container.findViewById(R.id.tv_sub);
        tv_size = (TextView) container.findViewById(R.id.tv_size);
        btn_download = (DownloadButton) container.findViewById(R.id.btn_download);
        pb_progress = (ProgressBar) container.findViewById(R.id.pb_progress);
        iv_cancel = (ImageView) container.findViewById(R.id.iv_cancel);
        handler = new Handler(Looper.getMainLooper());

        rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<Object>();
                list.add(v);
                MobileDispatcher.monitorListener(list, "com/selnomex/adapter/holder/DownloadManagerItem$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                // info is set only by a non-null task bind, so a tap before that does nothing.
                if (info != null)
                    GameDetailVideoListAty.startGameDetailVideoListAty(container.getContext(), info.dlDownloadId);
            }
        });
    }

    /**
     * Binds the section header. With showClean false, the clear-all text is hidden but keeps its
     * space; when it is shown, a tap on it posts DownloadListEvent(2).
     */
    public void update(String title, boolean showClean) {
        tv_title.setText(title);
        tv_clear_all.setVisibility(showClean ? View.VISIBLE : View.INVISIBLE);
        if (showClean) {
            tv_clear_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Object> list = new ArrayList<Object>();
                    list.add(v);
                    MobileDispatcher.monitorListener(list, "com/selnomex/adapter/holder/DownloadManagerItem$2",
                            "onClick", "onClick(Landroid/view/View;)V");
                    EventBus.getDefault().post(new DownloadListEvent(2));
                }
            });
        }
    }

    public void update(DownloadTaskInfo info) {
        if (info == null) {
            // A null task hides the row with INVISIBLE, so the row keeps its space in the list.
            container.setVisibility(View.INVISIBLE);
        } else {
            this.info = info;
            container.setVisibility(View.VISIBLE);
            int vis = View.GONE;
            // only these item types show the section title
            switch (getItemViewType()) {
                case 1:
                case 2:
                    vis = View.VISIBLE;
                    break;
            }
            rl_title.setVisibility(vis);
            // Set to null so that the next getDownloadListener call builds a new listener for this
            // bind.
            listener = null;

            downloadId = info.dlDownloadId;
            riv_head_portrait.setAsyncCacheImage(info.dlObligate_1, R.drawable.ic_game_default);
            tv_name.setText(info.dlTitle);
            btn_download.setDownloadId(downloadId);
            // The order matters. updateDownloadingView sets the progress bar visibility first, and
            // updateDownloadProgressView returns early when the bar is hidden, so finished tasks
            // skip the size text.
            updateDownloadingView(info.isSuccess());
            updateDownloadProgressView(info.dlCurrentBytes, info.dlTotalBytes);
            if (info.isSuccess()) {
                String sub = TimeUtil.getTimeDistanceFromLastMod(info.dlLastmod);
                tv_sub.setText(sub);
                // dlStatus is a string and must parse as an integer; otherwise parseInt throws
                // NumberFormatException.
                btn_download.updateByState(Integer.parseInt(info.dlStatus));
            } else {
                updateDownloadStateView(Integer.parseInt(info.dlStatus));
                // Unfinished tasks also hand the same listener instance to the button.
                btn_download.setDownloadListener(getDownloadListener());
            }
            btn_download.setDownloadStateListener(new DownloadButton.OnDownloadStateListener() {
                @Override
                public boolean shouldStart(boolean b) {
                    return false;
                }

                @Override
                public void onInstall(String s) {
                }

                @Override
                public void onRequestStoragePermission() {
                    // Stores this button in DownloadManagerAty through a static setter when
                    // storage permission is requested.
                    DownloadManagerAty.setClickedButton(btn_download);
                }
            });
        }
    }

    private void updateDownloadStateView(int status) {
        btn_download.updateByState(status);
        final int subId;
        // The button is updated for every status, and each listed status maps to a status text.
        // Status 192 also registers the listener with DownloadManager for this id. Any other
        // status returns here, leaving tv_sub as it was.
        switch (status) {
            case 193:
                subId = R.string._download_manager_sub_paused;
                break;
            case 192:
                subId = R.string._download_manager_sub_downloading;
                DownloadManager.Default(container.getContext()).addListener(downloadId, getDownloadListener());
                break;
            case 498:
                subId = R.string._download_manager_sub_no_space;
                break;
            // error states
            case 491:
            case 496:
            case 497:
            case 499:
                subId = R.string._download_manager_sub_stopped;
                break;
            default:
                return;
        }
        // subId is final so the runnable can capture it, and the text is set on the main thread
        // through the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tv_sub.setText(subId);
            }
        });
    }

    public void updateDownloadingView(boolean isDownloaded) {
        int visibility = isDownloaded ? View.GONE : View.VISIBLE;
        pb_progress.setVisibility(visibility);
        tv_size.setVisibility(visibility);
        iv_cancel.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // Cancels the download, deletes its task record, then posts a DownloadListEvent with
            // no argument.
            iv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Object> list = new ArrayList<Object>();
                    list.add(v);
                    MobileDispatcher.monitorListener(list, "com/selnomex/adapter/holder/DownloadManagerItem$5",
                            "onClick", "onClick(Landroid/view/View;)V");
                    DownloadManager.Default(iv_cancel.getContext()).cancel(downloadId);
                    DownloadManager.Default(iv_cancel.getContext()).removeDownloadTaskByDownloadId(downloadId);
                    EventBus.getDefault().post(new DownloadListEvent());
                }
            });
        }
    }

    private void updateDownloadProgressView(final long dlCurrentBytes, final long dlTotalBytes) {
        // Skips the update for finished rows, whose bar updateDownloadingView has already hidden.
        if (pb_progress == null || pb_progress.getVisibility() != View.VISIBLE) {
            return;
        }
        // The size strings are formatted on the calling thread; only the widget updates are
        // posted. tv_size shows the two getUnitsByBytes results joined by a slash.
        final String sofa = Utility.getUnitsByBytes(dlCurrentBytes);
        final String total = Utility.getUnitsByBytes(dlTotalBytes);
        handler.post(new Runnable() {
            @Override
            public void run() {
                pb_progress.setProgress(Utility.getProgress(dlCurrentBytes, dlTotalBytes));
                tv_size.setText(sofa + "/" + total);
            }
        });
    }

    private MyDownloadListener getDownloadListener() {
        // One listener per bind, named after this class. Each callback routes into this holder's
        // view methods, so it writes to whatever task the holder currently shows.
        if (listener == null) {
            listener = new MyDownloadListener(DownloadManagerItem.class.getName()) {
                @Override
                public void onPending() {
                    // Status 190 only updates the button; the status text is left unchanged.
                    btn_download.updateByState(190);
                }

                @Override
                public void onRunning() {
                    // Reuses the 192 path, which also calls addListener again, and then posts a
                    // start event when the id is non-empty.
                    updateDownloadStateView(192);
                    if (!StringUtils.isEmpty(downloadId))
                        EventBus.getDefault().post(new DownloadStartEvent(downloadId));
                }

                @Override
                public void onFinish(String destinationUri) {
                    EventBus.getDefault().post(new DownloadListEvent());
                }

                @Override
                public void onProgress(long currentBytes, long totalBytes) {
                    updateDownloadProgressView(currentBytes, totalBytes);
                }

                @Override
                public void onStop() {
                    // A stop is shown through the status 193 path, which sets the paused text.
                    updateDownloadStateView(193);
                }

                @Override
                public void onCancel(String downloadId) {

                }

                @Override
                public void onError(int status) {
                    // Error codes go through the same mapping; codes not listed there only update
                    // the button.
                    updateDownloadStateView(status);
                }
            };
        }
        return listener;
    }
}
