/*
 * Server reply carrying a video's activity settings and the user's state.
 */
package com.selnomex.bean;

/** 视频的活动配置 */
public class ActivityResponse extends BaseResponse {

    public ActivityData data;
}
