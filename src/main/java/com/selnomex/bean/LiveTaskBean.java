/*
 * A watch-time task in a live room: minutes to watch, claims left, and one icon for each state.
 */
package com.selnomex.bean;

/** 直播观看任务 */
public class LiveTaskBean {
    public String id;
    public int duration;//观看时长, 分钟
    public int chance;//剩余领取次数
    public String icon;
    public String icon_break;
    public String icon_reward;
    public String icon_out;
    public String icon_login;
}
