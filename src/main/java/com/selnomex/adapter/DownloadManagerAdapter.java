/*
 * Shows download tasks in a RecyclerView as two groups, unfinished tasks first and finished ones
 * after, split by each task's isSuccess flag. getItemViewType marks the first row of each
 * non-empty group as that group's title type. onBindViewHolder writes the group's heading with its
 * size, then also binds the group's first task into that same row, so the item count is just the
 * number of tasks.
 */
package com.selnomex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zendarel.yiyue.R;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.selnomex.adapter.holder.DownloadManagerItem;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerAdapter extends RecyclerView.Adapter<DownloadManagerItem> {

    private Context ctx;
    private List<DownloadTaskInfo> downloadingList;
    private List<DownloadTaskInfo> finishList;
    /**
     * Cached total from getItemCount; zero or less means it is recomputed, which is why updateData
     * resets it.
     */
    private int count;

    public static final int VIEW_TYPE_TITLE_DOWNLOADING = 1;
    public static final int VIEW_TYPE_TITLE_FINISHED = 2;
    public static final int VIEW_TYPE_CONTENT_DOWNLOADING = 3;
    public static final int VIEW_TYPE_CONTENT_FINISHED = 4;

    public DownloadManagerAdapter(Context ctx, List<DownloadTaskInfo> list) {
        this.ctx = ctx;
        updateData(list);
    }

    public void updateData(List<DownloadTaskInfo> list) {
        // Fresh lists are built each time, so earlier data is dropped entirely; this method does
        // not notify the RecyclerView itself.
        downloadingList = new ArrayList<>();
        finishList = new ArrayList<>();
        count = 0;
        for (DownloadTaskInfo d : list) {
            if (d.isSuccess())
                finishList.add(d);
            else
                downloadingList.add(d);
        }
    }

    public String[] getFinishedIds() {
        String[] ids = new String[finishList.size()];
        for (int i = 0, len = finishList.size(); i < len; i++) {
            DownloadTaskInfo d = finishList.get(i);
            ids[i] = d.dlDownloadId;
        }
        return ids;
    }

    @Override
    public DownloadManagerItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return DownloadManagerItem.getInstance(parent.getContext());
    }

    @Override
    public void onBindViewHolder(DownloadManagerItem holder, int position) {
        int itemViewType = holder.getItemViewType();
        // title view
        switch (itemViewType) {
            case VIEW_TYPE_TITLE_DOWNLOADING: {
                String title = ctx.getString(R.string._download_manager_downloading,
                        downloadingList.size());
                holder.update(title, false);
                // Switching to the content type lets the second switch also bind the first task of
                // this group into the title row.
                itemViewType = VIEW_TYPE_CONTENT_DOWNLOADING;
            }
            break;
            case VIEW_TYPE_TITLE_FINISHED: {
                String title = ctx.getString(R.string._download_manager_finished,
                        finishList.size());
                holder.update(title, true);
                itemViewType = VIEW_TYPE_CONTENT_FINISHED;
            }
        }
        // content view
        switch (itemViewType) {
            case VIEW_TYPE_CONTENT_DOWNLOADING:
                holder.update(downloadingList.get(position));
                break;
            case VIEW_TYPE_CONTENT_FINISHED:
                // Maps the adapter position into finishList. With 2 downloading and 3 finished
                // tasks the count is 5, so position 2 (the finished title) binds index 0 and
                // position 4 binds index 2.
                holder.update(finishList.get(position - (getItemCount() - finishList.size())));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // When both lists are empty the count stays 0 and is recomputed on every call.
        if (count <= 0) {
            int size = downloadingList.size();
            size += finishList.size();
            count = size;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int type = VIEW_TYPE_CONTENT_FINISHED;
        // With 2 downloading and 3 finished tasks, position 0 is the downloading title, 1 is plain
        // downloading, 2 is the finished title, and 3 and 4 are plain finished. With no
        // downloading tasks, position 0 becomes the finished title.
        if (position == 0) {
            if (downloadingList.isEmpty())
                type = VIEW_TYPE_TITLE_FINISHED;
            else
                type = VIEW_TYPE_TITLE_DOWNLOADING;
        } else if (position < downloadingList.size()) {
            type = VIEW_TYPE_CONTENT_DOWNLOADING;
        } else if (!downloadingList.isEmpty() && position == downloadingList.size()) {
            type = VIEW_TYPE_TITLE_FINISHED;
        }
        return type;
    }
}
