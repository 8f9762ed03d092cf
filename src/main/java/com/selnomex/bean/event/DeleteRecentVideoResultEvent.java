/*
 * Event holding only whether removing the watch record succeeded, set once by the constructor.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 删除观看记录的结果
 */
public class DeleteRecentVideoResultEvent extends BaseEvent {
    public boolean isSuccess;

    public DeleteRecentVideoResultEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
