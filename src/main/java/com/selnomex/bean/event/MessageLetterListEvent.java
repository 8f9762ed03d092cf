/*
 * Letter list result event; the one-argument constructor leaves hasNew false, so such an event
 * reports success or failure without new letters.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 私信列表更新结果, hasNew 表示有新私信
 */
public class MessageLetterListEvent extends BaseEvent {
    public boolean isSuccess;
    public boolean hasNew;

    public MessageLetterListEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public MessageLetterListEvent(boolean isSuccess, boolean hasNew) {
        this.isSuccess = isSuccess;
        this.hasNew = hasNew;
    }
}
