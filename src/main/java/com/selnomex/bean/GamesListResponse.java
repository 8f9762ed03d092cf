/*
 * Server reply with one page of games; the next-page start and the last-page flag come from
 * BaseData.
 */
package com.selnomex.bean;

import java.util.ArrayList;

/** 游戏列表 */
public class GamesListResponse extends BaseResponse {

    public GamesData data;

    public class GamesData extends BaseData {
        public ArrayList<GameBean> games;
    }
}
