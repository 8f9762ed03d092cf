/*
 * One reply to a comment: its id, its text, its author and the user it answers.
 */
package com.selnomex.bean;

/** 评论的回复 */
public class ReplyBean {
    public String reply_id;
    public String content;
    public UserBean reply_from;
    public UserBean reply_to;
}
