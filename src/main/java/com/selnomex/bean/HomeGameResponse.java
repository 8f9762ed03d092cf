/*
 * Server reply for the game home page, made of five lists: ads, grid entries, main titles, hot
 * games and category modules.
 */
package com.selnomex.bean;

import java.util.ArrayList;

/** 游戏首页 */
public class HomeGameResponse extends BaseResponse {

    public Data data;

    public class Data {
        public ArrayList<BannerBean> ads;
        public ArrayList<HomeGridBean> grids;
        public ArrayList<GameBeanSF> mainstays;
        public ArrayList<GameBean> hot_games;
        public ArrayList<GameHomeTypeBean> modules;
    }
}
