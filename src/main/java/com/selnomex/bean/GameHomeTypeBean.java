/*
 * One category module of the game home page: its id, name, icon and the games it lists. The class
 * is Serializable.
 */
package com.selnomex.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** 游戏首页的分类模块 */
public class GameHomeTypeBean implements Serializable {
    public String id;
    public String name;
    public String icon;
    public ArrayList<GameBean> games;
}
