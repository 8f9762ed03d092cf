/*
 * Event naming by downloadId a download task that has just started.
 */
package com.selnomex.bean.event.base;

/**
 * 下载任务已开始, 下载服务为其注册监听
 */
public class DownloadStartEvent extends BaseEvent {
    public String downloadId;

    public DownloadStartEvent(String downloadId) {
        this.downloadId = downloadId;
    }
}
