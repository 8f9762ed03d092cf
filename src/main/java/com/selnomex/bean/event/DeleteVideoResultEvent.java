/*
 * Event holding only whether deleting the uploaded video succeeded, set by the constructor.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 删除自己上传的视频的结果
 */
public class DeleteVideoResultEvent extends BaseEvent {
    public boolean isSuccess;

    public DeleteVideoResultEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
