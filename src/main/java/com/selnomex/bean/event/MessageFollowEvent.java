/*
 * Event with one flag, hasNew, set once by the constructor.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 长轮询: 是否有新的粉丝
 */
public class MessageFollowEvent extends BaseEvent {
    public boolean hasNew;

    public MessageFollowEvent(boolean hasNew) {
        this.hasNew = hasNew;
    }
}
