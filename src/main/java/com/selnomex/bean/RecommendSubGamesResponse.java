/*
 * Server reply listing the games recommended for subscription.
 */
package com.selnomex.bean;

import java.util.ArrayList;

/** 推荐订阅的游戏 */
public class RecommendSubGamesResponse extends BaseResponse {

    public Data data;

    public class Data {
        public ArrayList<GameBean> games;
    }
}
