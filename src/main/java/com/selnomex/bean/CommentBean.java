/*
 * Comment or gift entry in a comment thread, with its replies, author and optional product; type
 * starts as COMMENT. Equality depends only on comment_id, and two comments without an id count as
 * equal.
 */
package com.selnomex.bean;

import java.util.List;

public class CommentBean {
    public static final int DEFAULT_REPLY_COUNT_4_SHOW=3;
    public static final String COMMENT = "comment";
    public static final String GIFT = "gift";

    public String createdTime;
    public VideoBean video;

    public double create_at;
    public String like;
    public String liked;

    public UserBean author;
    public UserBean from_user;
    public String content;
    public String reply;
    public String comment_id;
    public List<ReplyBean> replies;

    public int num;
    public String type = COMMENT;
    public BaseProductBean product;

    /**
     * Number of replies to show, starting at three.
     */
    public int replyCount4Show=DEFAULT_REPLY_COUNT_4_SHOW;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommentBean b = (CommentBean) o;
        return this.comment_id != null ? this.comment_id.equals(b.comment_id) : b.comment_id == null;
    }
}
