/*
 * Server reply grouping videos by subscribed game; each SubscribeInfo pairs one game with its
 * videos.
 */
package com.selnomex.bean;

import java.util.List;

/** 订阅的游戏及其视频 */
public class SubscribeInfosListResponse extends BaseResponse {

    public Data data;

    public class Data {
        public List<SubscribeInfo> videos;
    }

    /**
     * Declared as a static nested class, unlike Data, so it can be created without an enclosing
     * reply.
     */
    public static class SubscribeInfo {
        public GameBean game;
        public List<VideoBean> videos;
    }
}
