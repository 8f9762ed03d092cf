/*
 * Downloads one record's URI into its destination file on a pool thread, continuing from the
 * file's current length with an HTTP Range request. run reports running and then the status that
 * download returns. download writes each buffer and updates the byte count under the task's own
 * lock, the lock DownloadManager.take uses to set halted, so once a stop returns nothing more is
 * written. Progress is saved and reported at most once per PROGRESS_INTERVAL while reading, and
 * once more at the end.
 */
package com.zendarel.youplay.download;

import android.content.Context;

import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.download.network.HttpConn;
import com.zendarel.youplay.download.util.NetUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

/**
 * 一个下载任务: 从已下载的长度处续传(Range), 写入 dlDestination.
 */
class DownloadTask implements Runnable {

    /**
     * Milliseconds between progress calls; each call writes to the database and posts to the main
     * thread.
     */
    private static final long PROGRESS_INTERVAL = 300;

    /**
     * The manager saves this same object; the byte counts are changed here under the task's lock.
     */
    final DownloadTaskInfo info;
    /** Set once the task is stopped, cancelled or ended; the worker then reports nothing more. */
    volatile boolean halted;

    private final DownloadManager manager;
    private final Context context;

    DownloadTask(DownloadManager manager, Context context, DownloadTaskInfo info) {
        this.manager = manager;
        this.context = context;
        this.info = info;
    }

    @Override
    public void run() {
        // A task stopped while it waited in the pool's queue does nothing at all.
        if (halted) {
            return;
        }
        // When NetUtil reports type 0, the task ends with the no-network status before any
        // connection is opened.
        if (NetUtil.getNetWorkType(context) == 0) {
            manager.report(this, DownloadTaskInfo.STATUS_NO_NETWORK);
            return;
        }
        // false means the task was stopped or replaced in the meantime, so no download starts.
        if (!manager.report(this, DownloadTaskInfo.STATUS_RUNNING)) {
            return;
        }
        // The final status also goes through report, which drops it if the task was halted
        // meanwhile.
        manager.report(this, download());
    }

    /**
     * @return the final status
     */
    private int download() {
        File file = new File(info.dlDestination);
        File dir = file.getParentFile();
        // Missing folders are created; if that fails, the task ends with 497.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return DownloadTaskInfo.STATUS_STORAGE_UNAVAILABLE;
        }
        HttpURLConnection conn = null;
        OutputStream out = null;
        try {
            // The resume offset is the file's length, not the stored byte count. start deleted any
            // file at a fresh destination, so the offset is 0 there.
            long offset = file.length();
            conn = NetUtil.buildConnection(info.dlUri);
            // The read timeout is CONNECT_TIMEOUT's content parsed as a number, 30000
            // milliseconds.
            conn.setReadTimeout(Integer.parseInt(HttpConn.CONNECT_TIMEOUT.content));
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = conn.getResponseCode();
            // 200 means the server sent the whole file, so the offset drops to 0 and the file is
            // overwritten. 206 keeps the offset and appends. Any other code, such as 416 for a
            // range past the end, ends with 491.
            if (code == HttpURLConnection.HTTP_OK) {
                offset = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                return DownloadTaskInfo.STATUS_UNKNOWN_ERROR;
            }
            NetUtil.State state = new NetUtil.State();
            NetUtil.readResponseHeaders(state, conn);
            info.dlCurrentBytes = offset;
            // The total is the offset plus the remaining length: 4000 bytes on disk and a
            // Content-Length of 6000 give 10000. An unknown (negative) length leaves it at 0,
            // which skips the space and completeness checks.
            info.dlTotalBytes = state.mHeaderContentLength < 0 ? 0 : offset + state.mHeaderContentLength;
            // Only the bytes still to come must fit in the free space, 6000 in that example.
            if (info.dlTotalBytes > 0 && file.getAbsoluteFile().getParentFile().getUsableSpace() < info.dlTotalBytes - offset) {
                return DownloadTaskInfo.STATUS_INSUFFICIENT_SPACE;
            }
            try {
                // The stream appends only when resuming; with an offset of 0 it truncates the
                // file.
                out = new FileOutputStream(file, offset > 0);
            } catch (FileNotFoundException e) {
                return DownloadTaskInfo.STATUS_STORAGE_UNAVAILABLE;
            }
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            long last = System.currentTimeMillis();
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Written under the task's lock, so nothing is written once the task is stopped.
                synchronized (this) {
                    if (halted) {
                        break;
                    }
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        return DownloadTaskInfo.STATUS_STORAGE_UNAVAILABLE;
                    }
                    info.dlCurrentBytes += n;
                }
                long now = System.currentTimeMillis();
                if (now - last >= PROGRESS_INTERVAL) {
                    last = now;
                    manager.progress(this);
                }
            }
            // A halted worker returns paused, which report ignores because halted is already set.
            if (halted) {
                return DownloadTaskInfo.STATUS_PAUSED;
            }
            // Ending short of a known total means the stream closed early. The result is 496, and
            // the partial file stays for a resume.
            if (info.dlTotalBytes > 0 && info.dlCurrentBytes < info.dlTotalBytes) {
                return DownloadTaskInfo.STATUS_NETWORK_FAILED;
            }
            // With an unknown length, the total becomes the byte count. This last progress call
            // saves it and, when any bytes arrived, reports the full progress before success.
            info.dlTotalBytes = info.dlCurrentBytes;
            manager.progress(this);
            return DownloadTaskInfo.STATUS_SUCCESS;
        } catch (MalformedURLException e) {
            return DownloadTaskInfo.STATUS_UNKNOWN_ERROR;
        } catch (IOException e) {
            return DownloadTaskInfo.STATUS_NETWORK_FAILED;
        } catch (RuntimeException e) {
            return DownloadTaskInfo.STATUS_UNKNOWN_ERROR;
        } finally {
            // The stream and the connection are closed on every return path, including the early
            // returns inside the loop.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
