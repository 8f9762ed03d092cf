/*
 * Server reply whose data is the full detail of one video.
 */
package com.selnomex.bean;

/** 视频详细信息 */
public class VideoBeanlResponse extends BaseResponse {

    public VideoBean data;
}
