/*
 * Builds and rebinds one download-task row in the download manager list. It inflates the row
 * layout, keeps its seven child views in a ViewHolder stored as the row's tag, and fills them from
 * a DownloadTaskInfo according to the task's status. onCreateView handles a fresh row and
 * onUpdateView a recycled one, reading the views back out of the tag in the same order. Both set
 * the holder's view fields, which showProgress then reads. The action button hands off to
 * DownloadManagerClickListener, while the clear button cancels the task and then refresh asks the
 * owning DownloadManagerFragment to reload its data.
 */
package com.valvalix.gameplugin.bean;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.emagsoftware.ui.adapterview.DataHolder;
import cn.emagsoftware.ui.adapterview.ViewHolder;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.valvalix.gameplugin.R;
import com.valvalix.gameplugin.fragment.BaseFragment;
import com.valvalix.gameplugin.fragment.DownloadManagerFragment;
import com.valvalix.gameplugin.listener.DownloadManagerClickListener;
import com.valvalix.gameplugin.listener.DownloadManagerListener;
import com.valvalix.gameplugin.utils.PackagerManager;
import com.valvalix.gameplugin.utils.Utilities;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DownloadManagerContentDataHolder extends DataHolder {
    /**
     * These view fields are reassigned on every onCreateView and onUpdateView call, so with
     * several rows they refer to whichever row was bound most recently. showProgress reads them,
     * so they must be assigned before it is called.
     */
    private TextView downloadTitle;
    private TextView downloadSpeed;
    private TextView downloadPercent;
    private ProgressBar downloadProgress;

    private ImageView downloadIcon;
    private Button actionButton;
    private View clearButton;

    private DownloadTaskInfo mData;
    /**
     * Owning list fragment; it is null when the constructor got another kind of BaseFragment or
     * the options constructor was used, and refresh() does nothing while it is null.
     */
    private DownloadManagerFragment mFragment;


    /**
     * Keeps the fragment only when it is a DownloadManagerFragment, so that a clear click can
     * trigger a reload.
     */
    public DownloadManagerContentDataHolder(DownloadTaskInfo data, BaseFragment fragment) {
        super(data);
        mData = data;
        if (fragment instanceof DownloadManagerFragment) {
            mFragment = (DownloadManagerFragment) fragment;
        } else {
            mFragment = null;
        }
    }

    /**
     * This constructor takes image display options and never sets mFragment, so refresh() on a
     * holder built this way has no effect.
     */
    public DownloadManagerContentDataHolder(DownloadTaskInfo data, DisplayImageOptions... options) {
        super(data, options);
        mData = data;
    }


    /**
     * Inflates a new row, stores its views in a ViewHolder tag for later onUpdateView calls, wires
     * both buttons, and then sets texts, progress and the action button's image from the task's
     * status.
     */
    @Override
    public View onCreateView(final Context context, int position, final Object data) {
        LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.downloadmanager_list_item_content, null);
        downloadIcon = (ImageView) contentLayout.findViewById(R.id.download_content_icon);
        downloadTitle = (TextView) contentLayout.findViewById(R.id.download_content_title);
        downloadSpeed = (TextView) contentLayout.findViewById(R.id.download_content_status);
        downloadPercent = (TextView) contentLayout.findViewById(R.id.download_content_size);
        downloadProgress = (ProgressBar) contentLayout.findViewById(R.id.download_conent_progress);
        actionButton = (Button) contentLayout.findViewById(R.id.download_content_actionButton);
        clearButton = contentLayout.findViewById(R.id.download_content_clearButton);

        final DownloadTaskInfo info = (DownloadTaskInfo) data;
        ImageLoader.getInstance().displayImage(info.dlObligate_1, downloadIcon);
        downloadTitle.setText(info.dlTitle);

        /**
         * View 与 Data数据绑定
         */
        ViewHolder vh = new ViewHolder(downloadIcon, downloadTitle, downloadSpeed, downloadPercent, downloadProgress, actionButton, clearButton);
        // onUpdateView reads this tag back, and the order of views passed to the ViewHolder
        // defines the indexes 0 to 6 used there.
        contentLayout.setTag(vh);

        /**
         * 根据Data数据不同，对View进行处理
         */
        DownloadManagerListener dml = new DownloadManagerListener(context, info, vh, this, DownloadManagerContentDataHolder.class.getName());
        // A new listener pair is built on every bind, each one holding this task, this row's
        // ViewHolder and this holder.
        DownloadManagerClickListener dmcl = new DownloadManagerClickListener(context, info, vh, this);

        actionButton.setOnClickListener(dmcl);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                // monitorListener receives a list with the clicked view, plus the listener's
                // class, method name and signature strings, before the cancel runs.
                MobileDispatcher.monitorListener(list,
                        "com/valvalix/gameplugin/bean/DownloadManagerContentDataHolder$1", "onClick",
                        "onClick(Landroid/view/View;)V");
                // Cancels the task by its dlDownloadId and then reloads the fragment's data, so
                // the list is rebuilt from the download manager's current tasks.
                DownloadManager.Default(context).cancel(info.dlDownloadId);
                refresh();
            }
        });


        // The status checks are tried in this order and the first match wins; if none matches, the
        // row keeps the layout's default visibility, texts and background.
        if (info.isSuccess()) {
            // A finished task hides the percent text, bar and clear button and shows how long ago
            // it was last modified. The button shows open or install depending on whether
            // PackagerManager reports dlObligate_2 as installed.
            showProgress(false);
            String timeDistance = getTimeDistanceFromLastmodifcation(info.dlLastmod);
            downloadSpeed.setText(timeDistance);
            if (PackagerManager.isPackageInstalled(context, info.dlObligate_2)) {
                actionButton.setBackgroundResource(R.drawable.image_open);
            } else {
                actionButton.setBackgroundResource(R.drawable.image_install);
            }

        } else if (info.isRunning()) {
            // Only a running task registers dml with DownloadManager under its download id, and
            // the percent text is not set in this branch.
            showProgress(true);
            downloadProgress.setProgress(Utilities.getProgress(info.dlCurrentBytes, info.dlTotalBytes));
            downloadSpeed.setText(R.string.downloading);
            actionButton.setBackgroundResource(R.drawable.image_pause);
            DownloadManager.Default(context).addListener(info.dlDownloadId, dml);
        } else if (info.isPause()) {
            showProgress(true);
            // The paused, insufficient-memory and error states all show current and total size as
            // current/total from getUnitsByBytes. Only the paused state also sets the bar from
            // getProgress; the other two leave the bar at whatever value it had.
            String sofa = Utilities.getUnitsByBytes(info.dlCurrentBytes);
            String total = Utilities.getUnitsByBytes(info.dlTotalBytes);
            downloadPercent.setText(sofa + "/" + total);
            downloadProgress.setProgress(Utilities.getProgress(info.dlCurrentBytes, info.dlTotalBytes));
            downloadSpeed.setText(R.string.have_paused);
            actionButton.setBackgroundResource(R.drawable.image_continue);
        } else if (info.isInsufficientMemory()) {
            showProgress(true);
            String sofa = Utilities.getUnitsByBytes(info.dlCurrentBytes);
            String total = Utilities.getUnitsByBytes(info.dlTotalBytes);
            downloadPercent.setText(sofa + "/" + total);
            downloadSpeed.setText(R.string.have_InsufficientMemory);
            actionButton.setBackgroundResource(R.drawable.image_continue);
        } else if (info.isError()) {
            showProgress(true);
            String sofa = Utilities.getUnitsByBytes(info.dlCurrentBytes);
            String total = Utilities.getUnitsByBytes(info.dlTotalBytes);
            downloadPercent.setText(sofa + "/" + total);
            downloadSpeed.setText(R.string.have_interupted);
            actionButton.setBackgroundResource(R.drawable.image_continue);
        }
        return contentLayout;
    }

    /**
     * Compares the calendar fields of dlLastmod and now from year down to second and returns at
     * the first field that differs, so only that field's difference is used. A different year
     * returns the year of dlLastmod followed by 年, and a different month or day returns the month
     * and day with 月 and 日. On the same day, hours are subtracted as hour-of-day values: a
     * modification at 14:50 read at 16:10 gives 16 − 14 = 2, so 2小时前, although 80 minutes passed.
     * Minutes and seconds work the same way, and a fixed string is returned when every field
     * matches.
     */
    private String getTimeDistanceFromLastmodifcation(long dlLastmod) {
        String desc = "";

        long now = System.currentTimeMillis();
        long lasmod = dlLastmod;
        int lasY = TimeUtil.getYear(lasmod);
        int nowY = TimeUtil.getYear(now);
        if (nowY != lasY) {
            desc = lasY + "年";
            return desc;
        }
        int lasMonth = TimeUtil.getMonth(lasmod);
        int nowM = TimeUtil.getMonth(now);
        int lasD = TimeUtil.getDay(lasmod);
        int nowD = TimeUtil.getDay(now);
        // Calendar months are zero-based
        if (nowM != lasMonth) {
            return (lasMonth + 1) + "月" + lasD + "日";
        }
        // Same month but a different day produces the same month-and-day text as a different
        // month.
        if (nowD != lasD) {
            return (lasMonth + 1) + "月" + lasD + "日";
        }

        int lasH = TimeUtil.getHours(lasmod);
        int nowH = TimeUtil.getHours(now);
        if (nowH != lasH) {
            int hD = nowH - lasH;
            return hD + "小时前";
        }

        int lasMunit = TimeUtil.getMunits(lasmod);
        int nowMunit = TimeUtil.getMunits(now);
        if (nowMunit != lasMunit) {
            int munitD = nowMunit - lasMunit;
            return munitD + "分前";
        }

        int lasSecond = TimeUtil.getSeconds(lasmod);
        int nowSecond = TimeUtil.getSeconds(now);
        if (nowSecond != lasSecond) {
            int secondD = nowSecond - lasSecond;
            return secondD + "秒前";
        }

        return "刚下载一秒";
    }

    /**
     * Each getter builds a new Calendar with Calendar.getInstance(), so fields are read in the
     * device's default time zone, and returns one field of the given epoch milliseconds.
     */
    private static class TimeUtil {

        public static int getYear(long millis) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            return c.get(Calendar.YEAR);
        }

        public static int getMonth(long millis) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            return c.get(Calendar.MONTH);
        }

        public static int getDay(long millis) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            return c.get(Calendar.DAY_OF_MONTH);
        }

        public static int getHours(long millis) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            return c.get(Calendar.HOUR_OF_DAY);
        }

        public static int getMunits(long millis) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            return c.get(Calendar.MINUTE);
        }

        public static int getSeconds(long millis) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            return c.get(Calendar.SECOND);
        }
    }

    /**
     * Toggles the percent text, progress bar and clear button together. INVISIBLE keeps their
     * space in the layout, so the row's layout does not shift when a task finishes.
     */
    private void showProgress(boolean isShow) {
        downloadPercent.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        downloadProgress.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        clearButton.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Rebinds a recycled row. If the data, the view or its ViewHolder tag is null, it logs at
     * debug level and returns; otherwise it takes the seven views back from the tag and repeats
     * the wiring and status display of onCreateView.
     */
    @Override
    public void onUpdateView(final Context context, final int position, View view, Object o) {
        if (o == null) {
            Log.d(DownloadManagerContentDataHolder.class.getName(), "onUpdateView #################### o is null");
            return;
        }
        if (view == null) {
            Log.d(DownloadManagerContentDataHolder.class.getName(), "onUpdateView #################### view is null");
            return;
        }
        final ViewHolder vh = (ViewHolder) view.getTag();
        if (vh == null) {
            Log.d(DownloadManagerContentDataHolder.class.getName(), "onUpdateView #################### viewHodler is null");
            return;
        }
        View[] views = vh.getParams();


        // These indexes follow the order in which onCreateView passed the views to the ViewHolder;
        // changing either side breaks these casts.
        downloadIcon = (ImageView) views[0];
        downloadTitle = (TextView) views[1];
        downloadSpeed = (TextView) views[2];
        downloadPercent = (TextView) views[3];
        downloadProgress = (ProgressBar) views[4];
        actionButton = (Button) views[5];
        clearButton = views[6];

        final DownloadTaskInfo info = (DownloadTaskInfo) o;
        ImageLoader.getInstance().displayImage(info.dlObligate_1, downloadIcon);
        downloadTitle.setText(info.dlTitle);

        // New listeners replace the ones set for the row's previous task, so clicks act on the
        // task now bound.
        DownloadManagerListener dml = new DownloadManagerListener(context, info, vh, this, DownloadManagerContentDataHolder.class.getName());
        DownloadManagerClickListener dmcl = new DownloadManagerClickListener(context, info, vh, this);

        actionButton.setOnClickListener(dmcl);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> list = new ArrayList<>();
                list.add(v);
                MobileDispatcher.monitorListener(list,
                        "com/valvalix/gameplugin/bean/DownloadManagerContentDataHolder$2", "onClick",
                        "onClick(Landroid/view/View;)V");
                DownloadManager.Default(context).cancel(info.dlDownloadId);
                refresh();
            }
        });

        if (info.isSuccess()) {
            showProgress(false);
            String timeDistance = getTimeDistanceFromLastmodifcation(info.dlLastmod);
            downloadSpeed.setText(timeDistance);
            if (PackagerManager.isPackageInstalled(context, info.dlObligate_2)) {
                actionButton.setBackgroundResource(R.drawable.image_open);
            } else {
                actionButton.setBackgroundResource(R.drawable.image_install);
            }

        } else if (info.isRunning()) {
            showProgress(true);
            downloadSpeed.setText(R.string.downloading);
            downloadProgress.setProgress(Utilities.getProgress(info.dlCurrentBytes, info.dlTotalBytes));
            actionButton.setBackgroundResource(R.drawable.image_pause);
            DownloadManager.Default(context).addListener(info.dlDownloadId, dml);
        } else if (info.isPause()) {
            showProgress(true);
            String sofa = Utilities.getUnitsByBytes(info.dlCurrentBytes);
            String total = Utilities.getUnitsByBytes(info.dlTotalBytes);
            downloadPercent.setText(sofa + "/" + total);
            downloadProgress.setProgress(Utilities.getProgress(info.dlCurrentBytes, info.dlTotalBytes));
            downloadSpeed.setText(R.string.have_paused);
            actionButton.setBackgroundResource(R.drawable.image_continue);
        } else if (info.isInsufficientMemory()) {
            showProgress(true);
            String sofa = Utilities.getUnitsByBytes(info.dlCurrentBytes);
            String total = Utilities.getUnitsByBytes(info.dlTotalBytes);
            downloadPercent.setText(sofa + "/" + total);
            downloadSpeed.setText(R.string.have_InsufficientMemory);
            actionButton.setBackgroundResource(R.drawable.image_continue);
        } else if (info.isError()) {
            showProgress(true);
            String sofa = Utilities.getUnitsByBytes(info.dlCurrentBytes);
            String total = Utilities.getUnitsByBytes(info.dlTotalBytes);
            downloadPercent.setText(sofa + "/" + total);
            downloadSpeed.setText(R.string.have_interupted);
            actionButton.setBackgroundResource(R.drawable.image_continue);
        }


    }

    /**
     * Asks the owning fragment to reload its data; without a DownloadManagerFragment this does
     * nothing.
     */
    public void refresh() {
        if (mFragment != null) {
            mFragment.reloadDatas();
        }
    }
}
