/*
 * Event carrying an int action; the no-argument constructor keeps the default 1, and other values
 * pass through unchecked.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 下载列表变化: action 1 重新加载, 2 清除已完成的任务
 */
public class DownloadListEvent extends BaseEvent {
    public int action = 1;

    public DownloadListEvent() {
    }

    public DownloadListEvent(int action) {
        this.action = action;
    }
}
