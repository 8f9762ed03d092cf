/*
 * Event naming by commentId the comment whose replies should be fetched again.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 重新获取某条评论的回复
 */
public class ReplyGetEvent extends BaseEvent {
    public String commentId;

    public ReplyGetEvent(String commentId) {
        this.commentId = commentId;
    }
}
