/*
 * Response holder whose nested data, extending BaseData, carries a list of videos.
 */
package com.selnomex.bean;

import java.util.ArrayList;

/** 视频列表 */
public class VideosListResponse extends BaseResponse {

    public VideosData data;

    public class VideosData extends BaseData {
        public ArrayList<VideoBean> videos;
    }
}
