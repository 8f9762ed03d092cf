/*
 * Event holding only whether the cancel-favourite request succeeded, set once by the constructor.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 取消收藏视频的结果
 */
public class CancelCollectVideoResultEvent extends BaseEvent {
    public boolean isSuccess;

    public CancelCollectVideoResultEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
