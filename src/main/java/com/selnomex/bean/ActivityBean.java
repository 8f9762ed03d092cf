/*
 * An activity a video takes part in, with its vote texts and page address.
 */
package com.selnomex.bean;

/** 视频所参加的活动 */
public class ActivityBean {
    public String sort;//活动类型, vote 为投票
    public String description;
    public String vote_text;
    public String voted_text;
    public String activity_url;
}
