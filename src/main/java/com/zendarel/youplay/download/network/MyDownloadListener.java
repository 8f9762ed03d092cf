/*
 * Receives the events DownloadManager dispatches, each on the main thread. getClassName is the key
 * the manager stores the listener under, so two listeners on one download must return different
 * names for both to be called.
 */
package com.zendarel.youplay.download.network;

/**
 * 下载回调, 在主线程调用. 同一下载任务上, 同一 className 的监听只保留最后注册的一个.
 */
public abstract class MyDownloadListener {

    private final String className;

    public MyDownloadListener(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public abstract void onPending();

    public abstract void onRunning();

    public abstract void onProgress(long sofaBytes, long totalBytes);

    public abstract void onStop();

    public abstract void onError(int errorCode);

    public abstract void onCancel(String downloadId);

    /**
     * @param destinationPath 下载文件的完整路径
     */
    public abstract void onFinish(String destinationPath);
}
