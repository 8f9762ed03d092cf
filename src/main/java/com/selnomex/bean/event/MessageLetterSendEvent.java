/*
 * Event holding only whether sending the letter succeeded, set by the constructor.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 私信发送结果
 */
public class MessageLetterSendEvent extends BaseEvent {
    public boolean isSuccess;

    public MessageLetterSendEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
