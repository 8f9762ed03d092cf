/*
 * Message home result event; the one-argument constructor leaves hasNew false, so such an event
 * reports success or failure without new messages.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 消息首页更新结果, hasNew 表示有新消息
 */
public class MessageHomeEvent extends BaseEvent {
    public boolean isSuccess;
    public boolean hasNew;

    public MessageHomeEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public MessageHomeEvent(boolean isSuccess, boolean hasNew) {
        this.isSuccess = isSuccess;
        this.hasNew = hasNew;
    }
}
