/*
 * Event with one flag, hasNew, set once by the constructor.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 长轮询: 是否有新的任务
 */
public class MessageTaskEvent extends BaseEvent {
    public boolean hasNew;

    public MessageTaskEvent(boolean hasNew) {
        this.hasNew = hasNew;
    }
}
