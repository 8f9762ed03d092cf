/*
 * Serializable holder of one comment's user, model, rank, date, content, comment type and comment
 * length. It offers only setters, so values are written through it but never read back by the
 * methods here.
 */
package com.valvalix.loginplugin.bean;

import java.io.Serializable;

/**
 * 游戏详情中的一条评论
 */
public class CommentTotal implements Serializable {

    private static final long serialVersionUID = 1L;

    private String user;
    private String model;
    /**
     * The only numeric field; date and comment length stay strings exactly as given.
     */
    private long rank;
    private String date;
    private String content;
    private String commentType;
    private String commentLength;

    public void setUser(String user) {
        this.user = user;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public void setCommentLength(String commentLength) {
        this.commentLength = commentLength;
    }
}
