/*
 * Pairs a video's activity with the current user's join and vote state.
 */
package com.selnomex.bean;

/** 视频的活动配置及当前用户的参与状态 */
public class ActivityData {
    public ActivityBean activity;
    public boolean is_join;
    public boolean activity_status;
    public boolean is_voted;
}
