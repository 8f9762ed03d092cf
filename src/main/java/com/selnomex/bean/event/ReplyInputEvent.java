package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 点击评论或回复: 回复该用户, 或对自己的评论/回复弹出菜单
 */
public class ReplyInputEvent extends BaseEvent {
    public String authorId;
    public String commentId;
    public String replyName;
    public String replyId;

    public ReplyInputEvent(String authorId, String commentId, String replyName) {
        this(authorId, commentId, replyName, null);
    }

    public ReplyInputEvent(String authorId, String commentId, String replyName, String replyId) {
        this.authorId = authorId;
        this.commentId = commentId;
        this.replyName = replyName;
        this.replyId = replyId;
    }

    /**
     * Two events are equal when they target the same comment or reply of the same author, so
     * reopening the same target keeps the draft.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReplyInputEvent)) return false;
        ReplyInputEvent e = (ReplyInputEvent) o;
        return same(authorId, e.authorId) && same(commentId, e.commentId) && same(replyId, e.replyId);
    }

    @Override
    public int hashCode() {
        return (commentId == null ? 0 : commentId.hashCode()) * 31 + (replyId == null ? 0 : replyId.hashCode());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
