/*
 * Response holder whose nested data object carries a game's list of video categories.
 */
package com.selnomex.bean;

import java.util.ArrayList;

/** 游戏的视频分类列表 */
public class VideoCategoryResponse extends BaseResponse {

    public Data data;

    public class Data {
        public ArrayList<VideoCategory> categories;
    }
}
