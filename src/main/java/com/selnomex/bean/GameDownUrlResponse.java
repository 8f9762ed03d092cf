/*
 * Server reply giving a game's download URL together with its download id.
 */
package com.selnomex.bean;

/** 游戏下载地址 */
public class GameDownUrlResponse extends BaseResponse {

    public GameDownUrlData data;

    public class GameDownUrlData {
        public String url;
        public String download_id;
    }
}
