/*
 * A reward earned from a live-room task, with its title and description.
 */
package com.selnomex.bean;

/** 直播任务领取到的奖励 */
public class LiveGiftItem {
    public String title;
    public String description;
}
