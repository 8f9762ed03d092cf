/*
 * Event reporting one download, keyed by downloadId: its progress, its DownloadState and an error
 * message, all set together by the only constructor.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;
import com.selnomex.enums.DownloadState;

/**
 * 游戏下载状态与进度
 */
public class DownloadEvent extends BaseEvent {
    public String downloadId;
    public int progress;
    public DownloadState state;
    public String errMsg;

    public DownloadEvent(String downloadId, int progress, DownloadState state, String errMsg) {
        this.downloadId = downloadId;
        this.progress = progress;
        this.state = state;
        this.errMsg = errMsg;
    }
}
