/*
 * Keeps one record per download id in a SQLite table and runs each download on a pool of three
 * worker threads, resuming from the bytes already on disk. start saves a pending record, puts a
 * DownloadTask into the tasks map and queues it. The worker then calls report and progress, which
 * save the record and pass events to dispatch, which posts the listener calls to the main thread.
 * stop, cancel and the remove methods go through take, which removes the task from the map and
 * sets its halted flag under the task's lock. Where both locks are held, the task's lock is taken
 * before the manager's.
 */
package com.zendarel.youplay.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.download.network.MyDownloadListener;
import com.zendarel.youplay.download.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理: 下载记录保存在数据库中(以 rqDownloadId 为主键), 下载在工作线程中进行, 支持断点续传.
 * 回调都在主线程执行.
 */
public class DownloadManager {

    /**
     * This is the pool size, so it is also the most downloads that transfer at once; further tasks
     * wait in the executor's queue while their records stay pending.
     */
    private static final int MAX_RUNNING = 3;

    /**
     * Replaced whenever Default is called with a context other than the one the current instance
     * holds.
     */
    private static DownloadManager sInstance;

    private final Context context;
    private final Db db;
    /**
     * Every listener call is posted through this handler, so listeners always run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING);
    /**
     * Live tasks by download id, guarded by the manager's lock. An id stays here from start until
     * take or a final report removes it, which is how start tells a queued or running download
     * from one that is only stored.
     */
    private final Map<String, DownloadTask> tasks = new HashMap<>();
    /**
     * For each download id, the listeners keyed by their class name, so a second listener with the
     * same name replaces the first; guarded by the map's own monitor, not the manager's.
     */
    private final Map<String, Map<String, MyDownloadListener>> listeners = new HashMap<>();
    /**
     * Only read when start picks a fresh destination, so changing it leaves existing records at
     * their old paths.
     */
    private String storagePath;

    /**
     * One manager per application.
     */
    public static synchronized DownloadManager Default(Context context) {
        // The application context is kept, so callers passing different activities of one app get
        // the same manager; the given context is used when getApplicationContext returns null.
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        // A different context builds a fresh manager, with its own database helper and pool and
        // empty task and listener maps.
        if (sInstance == null || sInstance.context != app) {
            sInstance = new DownloadManager(app);
        }
        return sInstance;
    }

    private DownloadManager(Context context) {
        this.context = context;
        this.db = new Db(context);
        // Downloads go to a download folder under the external files directory, or under internal
        // files when getExternalFilesDir returns null.
        File dir = context.getExternalFilesDir(null);
        storagePath = new File(dir != null ? dir : context.getFilesDir(), "download").getAbsolutePath();
    }

    public void setStoragePath(String dir) {
        storagePath = dir;
    }

    /**
     * 开始或继续下载; 已在等待或下载中的任务只登记监听.
     */
    public void start(Request request, MyDownloadListener listener) {
        String id = request.rqDownloadId;
        // The listener is registered before the duplicate check, so a caller can attach to a
        // download that is already queued or running without starting it twice.
        if (listener != null) {
            addListener(id, listener);
        }
        DownloadTask task;
        synchronized (this) {
            if (tasks.containsKey(id)) {
                return;
            }
            DownloadTaskInfo old = queryDownloadTaskByDownloadId(id);
            DownloadTaskInfo info = new DownloadTaskInfo();
            info.dlDownloadId = id;
            info.dlTitle = request.rqTitle;
            info.dlDescription = request.rqDescription;
            info.dlUri = request.rqUrl;
            info.dlMimetype = request.rqMiniType;
            info.dlVersion = request.rqVersion;
            info.dlObligate_1 = request.rqExtralValue1;
            info.dlObligate_2 = request.rqExtralValue2;
            info.dlObligate_3 = request.rqExtralValue3;
            info.dlObligate_4 = request.rqExtralValue4;
            info.dlObligate_5 = request.rqExtralValue5;
            // Resume only for a stored record that did not succeed and has a path: it keeps that
            // path and its byte counts, and the worker continues from the file's length. Anything
            // else, including a finished download, gets a fresh path and starts from byte 0.
            boolean resume = old != null && !old.isSuccess() && !TextUtils.isEmpty(old.dlDestination);
            if (resume) {
                info.dlDestination = old.dlDestination;
                info.dlCurrentBytes = old.dlCurrentBytes;
                info.dlTotalBytes = old.dlTotalBytes;
            } else {
                String name = FileUtils.getFileNameFromMiniType(request.rqMiniType, id, request.rqVersion);
                info.dlDestination = new File(storagePath, name).getAbsolutePath();
                // The worker resumes from the file's length, so an earlier file with the same name
                // must go, or the new download would be appended to it.
                new File(info.dlDestination).delete();
            }
            info.dlStatus = String.valueOf(DownloadTaskInfo.STATUS_PENDING);
            info.dlLastmod = System.currentTimeMillis();
            // Saved before the task is queued, so the record shows as pending even while the task
            // waits for a free worker.
            db.save(info);
            task = new DownloadTask(this, context, info);
            tasks.put(id, task);
        }
        // Dispatch and execute run outside the lock; the task is already in the map, so a stop
        // between them halts it before run does any work.
        dispatch(id, Event.PENDING, 0, 0, null);
        executor.execute(task);
    }

    /**
     * 暂停下载.
     */
    public void stop(String id) {
        // take halts a live task first, so its worker cannot overwrite the paused status saved
        // below.
        DownloadTask task = take(id);
        DownloadTaskInfo info = task != null ? task.info : queryDownloadTaskByDownloadId(id);
        // A record left running or waiting by an earlier process has no worker; it is paused too.
        if (info != null && (task != null || info.isRunning() || info.isPending())) {
            // The record and the partial file are kept, so a later start resumes from the file's
            // length.
            info.dlStatus = String.valueOf(DownloadTaskInfo.STATUS_PAUSED);
            info.dlLastmod = System.currentTimeMillis();
            db.save(info);
            dispatch(id, Event.STOP, 0, 0, null);
        }
    }

    /**
     * 取消下载, 删除下载记录和下载文件.
     */
    public void cancel(String id) {
        // The worker is halted before the file is deleted; after take returns no more bytes are
        // written, so no write in progress recreates the file.
        take(id);
        DownloadTaskInfo info = queryDownloadTaskByDownloadId(id);
        if (info != null) {
            db.delete(id);
            if (!TextUtils.isEmpty(info.dlDestination)) {
                new File(info.dlDestination).delete();
            }
        }
        // CANCEL is dispatched even when no record existed for the id.
        dispatch(id, Event.CANCEL, 0, 0, null);
    }

    public void removeDownloadTaskByDownloadId(String id) {
        // Unlike cancel, this leaves the downloaded file on disk and tells no listener.
        take(id);
        db.delete(id);
    }

    public void removeDownloadTaskByDownloadIds(String[] ids) {
        for (String id : ids) {
            removeDownloadTaskByDownloadId(id);
        }
    }

    public DownloadTaskInfo queryDownloadTaskByDownloadId(String id) {
        // id is the primary key, so the list holds at most one record; null means none is stored.
        List<DownloadTaskInfo> list = db.query("id=?", new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<DownloadTaskInfo> queryAllDownloadTasks() {
        return db.query(null, null);
    }

    /**
     * 未完成的下载数.
     */
    public int getDownloadingCount() {
        // Every stored record whose status is not 200 counts, so paused and failed downloads are
        // included, not only running ones.
        return db.query("status<>?", new String[]{String.valueOf(DownloadTaskInfo.STATUS_SUCCESS)}).size();
    }

    public void addListener(String id, MyDownloadListener listener) {
        synchronized (listeners) {
            Map<String, MyDownloadListener> map = listeners.get(id);
            if (map == null) {
                map = new LinkedHashMap<>();
                listeners.put(id, map);
            }
            // A listener whose getClassName equals an earlier one's replaces it in place;
            // LinkedHashMap keeps the order of first registration, which is the order dispatch
            // calls them in.
            map.put(listener.getClassName(), listener);
        }
    }

    public void removeListener(String id, MyDownloadListener listener) {
        synchronized (listeners) {
            Map<String, MyDownloadListener> map = listeners.get(id);
            // Removes the entry only when this very instance is registered, so a stale listener
            // cannot remove the newer one that replaced it under the same class name.
            if (map != null && map.get(listener.getClassName()) == listener) {
                map.remove(listener.getClassName());
            }
        }
    }

    /**
     * Takes the live task of an id off its worker: once this returns, the worker writes and reports
     * nothing more.
     */
    private DownloadTask take(String id) {
        DownloadTask task;
        // The manager's lock is released before the task's lock is taken, so take never holds
        // both; report and progress take the task's lock first and then the manager's.
        synchronized (this) {
            task = tasks.remove(id);
        }
        if (task != null) {
            // Setting the flag under the task's lock waits for any write in progress in
            // DownloadTask.download to finish; the worker then sees halted before its next write
            // or report.
            synchronized (task) {
                task.halted = true;
            }
        }
        return task;
    }

    /**
     * Called by the worker: saves the task with a new status and tells the listeners. A final status
     * (anything but running) ends the task. Returns false once the task was stopped or cancelled.
     */
    boolean report(DownloadTask task, int status) {
        DownloadTaskInfo info = task.info;
        synchronized (task) {
            // A taken task cannot report. The map check below also rejects a task that a later
            // start for the same id has replaced.
            if (task.halted) {
                return false;
            }
            synchronized (this) {
                if (tasks.get(info.dlDownloadId) != task) {
                    return false;
                }
                // Any status other than running ends the task. It leaves the map, so a later start
                // for this id creates a fresh task, and halted stops any further progress calls.
                if (status != DownloadTaskInfo.STATUS_RUNNING) {
                    task.halted = true;
                    tasks.remove(info.dlDownloadId);
                }
            }
            // Saving and dispatching happen while the task's lock is held, so a concurrent take
            // waits until this save is done and stop's paused save comes after it.
            info.dlStatus = String.valueOf(status);
            info.dlLastmod = System.currentTimeMillis();
            db.save(info);
            switch (status) {
                case DownloadTaskInfo.STATUS_RUNNING:
                    dispatch(info.dlDownloadId, Event.RUNNING, 0, 0, null);
                    break;
                case DownloadTaskInfo.STATUS_SUCCESS:
                    dispatch(info.dlDownloadId, Event.FINISH, 0, 0, info.dlDestination);
                    break;
                // Every other status is an error code passed to onError, for example 496 when the
                // connection failed. A paused result from a halted worker never gets here, because
                // the halted check returns false first.
                default:
                    dispatch(info.dlDownloadId, Event.ERROR, status, 0, null);
                    break;
            }
            return true;
        }
    }

    /**
     * Called by the worker: saves the bytes so far and tells the listeners.
     */
    void progress(DownloadTask task) {
        DownloadTaskInfo info = task.info;
        synchronized (task) {
            synchronized (this) {
                // Unlike report, this checks the map before halted; either way, a task that was
                // taken saves and reports nothing.
                if (tasks.get(info.dlDownloadId) != task) {
                    return;
                }
            }
            if (!task.halted) {
                db.save(info);
                // PROGRESS needs a known total. With no content length the record is still saved,
                // but listeners only hear RUNNING until the last progress call at the end of the
                // download.
                if (info.dlTotalBytes > 0) {
                    dispatch(info.dlDownloadId, Event.PROGRESS, info.dlCurrentBytes, info.dlTotalBytes, null);
                }
            }
        }
    }

    /**
     * For PROGRESS, dispatch's a and b carry the bytes so far and the total; for ERROR, a carries
     * the status code.
     */
    enum Event {PENDING, RUNNING, PROGRESS, STOP, ERROR, CANCEL, FINISH}

    /**
     * The listeners are copied under their lock and called later on the main thread. Listeners
     * added or removed after this call do not change an event already posted, and a callback may
     * itself call addListener or removeListener.
     */
    void dispatch(final String id, final Event event, final long a, final long b, final String path) {
        final List<MyDownloadListener> list;
        synchronized (listeners) {
            Map<String, MyDownloadListener> map = listeners.get(id);
            list = map == null ? new ArrayList<MyDownloadListener>() : new ArrayList<>(map.values());
        }
        // Nothing is posted when no listener is registered for the id.
        if (list.isEmpty()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (MyDownloadListener l : list) {
                    switch (event) {
                        case PENDING:
                            l.onPending();
                            break;
                        case RUNNING:
                            l.onRunning();
                            break;
                        case PROGRESS:
                            l.onProgress(a, b);
                            break;
                        case STOP:
                            l.onStop();
                            break;
                        case ERROR:
                            l.onError((int) a);
                            break;
                        case CANCEL:
                            l.onCancel(id);
                            break;
                        case FINISH:
                            l.onFinish(path);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 下载记录表.
     */
    private static class Db extends SQLiteOpenHelper {

        private static final String TABLE = "downloads";
        /**
         * The order matters: save pairs the first thirteen names with the string fields by index,
         * and query reads the columns by these positions.
         */
        private static final String[] COLUMNS = {"id", "title", "description", "uri", "destination",
                "mimetype", "version", "status", "obligate1", "obligate2", "obligate3", "obligate4",
                "obligate5", "current_bytes", "total_bytes", "lastmod"};

        Db(Context context) {
            super(context, "youplay_downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // status is declared INTEGER while the record keeps it as a string. SQLite stores
            // numeric text in such a column as an integer, and query reads it back with getString,
            // for example "200".
            db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, title TEXT, description TEXT,"
                    + " uri TEXT, destination TEXT, mimetype TEXT, version TEXT, status INTEGER,"
                    + " obligate1 TEXT, obligate2 TEXT, obligate3 TEXT, obligate4 TEXT, obligate5 TEXT,"
                    + " current_bytes INTEGER, total_bytes INTEGER, lastmod INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * An upsert by id: update first, and insert only when no row matched. The helper is
         * synchronized, so saves from worker threads and from callers cannot interleave between
         * the update and the insert.
         */
        synchronized void save(DownloadTaskInfo i) {
            ContentValues v = new ContentValues();
            String[] s = {i.dlDownloadId, i.dlTitle, i.dlDescription, i.dlUri, i.dlDestination,
                    i.dlMimetype, i.dlVersion, i.dlStatus, i.dlObligate_1, i.dlObligate_2,
                    i.dlObligate_3, i.dlObligate_4, i.dlObligate_5};
            for (int k = 0; k < s.length; k++) {
                v.put(COLUMNS[k], s[k]);
            }
            v.put("current_bytes", i.dlCurrentBytes);
            v.put("total_bytes", i.dlTotalBytes);
            v.put("lastmod", i.dlLastmod);
            SQLiteDatabase db = getWritableDatabase();
            if (db.update(TABLE, v, "id=?", new String[]{i.dlDownloadId}) == 0) {
                db.insert(TABLE, null, v);
            }
        }

        synchronized void delete(String id) {
            getWritableDatabase().delete(TABLE, "id=?", new String[]{id});
        }

        synchronized List<DownloadTaskInfo> query(String where, String[] args) {
            List<DownloadTaskInfo> list = new ArrayList<>();
            // Rows come back in rowid order, which is the order records were first inserted,
            // because an update keeps a row's rowid. A null where with null args reads every row.
            Cursor c = getReadableDatabase().query(TABLE, COLUMNS, where, args, null, null, "rowid");
            try {
                while (c.moveToNext()) {
                    DownloadTaskInfo i = new DownloadTaskInfo();
                    i.dlDownloadId = c.getString(0);
                    i.dlTitle = c.getString(1);
                    i.dlDescription = c.getString(2);
                    i.dlUri = c.getString(3);
                    i.dlDestination = c.getString(4);
                    i.dlMimetype = c.getString(5);
                    i.dlVersion = c.getString(6);
                    i.dlStatus = c.getString(7);
                    i.dlObligate_1 = c.getString(8);
                    i.dlObligate_2 = c.getString(9);
                    i.dlObligate_3 = c.getString(10);
                    i.dlObligate_4 = c.getString(11);
                    i.dlObligate_5 = c.getString(12);
                    i.dlCurrentBytes = c.getLong(13);
                    i.dlTotalBytes = c.getLong(14);
                    i.dlLastmod = c.getLong(15);
                    list.add(i);
                }
            } finally {
                c.close();
            }
            return list;
        }
    }
}
