/*
 * Event handing over a list of video categories; the constructor stores the given list reference
 * itself, so later changes to that list show through the event.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.VideoCategory;
import com.selnomex.bean.event.base.BaseEvent;

import java.util.ArrayList;

/**
 * 游戏的视频分类已获取
 */
public class VideoCategoryEvent extends BaseEvent {
    public ArrayList<VideoCategory> videoCategoryArrayList;

    public VideoCategoryEvent(ArrayList<VideoCategory> videoCategoryArrayList) {
        this.videoCategoryArrayList = videoCategoryArrayList;
    }
}
