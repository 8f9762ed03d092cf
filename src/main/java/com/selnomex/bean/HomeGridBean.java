/*
 * One grid entry on the game home page: icon, name and the action it opens.
 */
package com.selnomex.bean;

/** 游戏首页的宫格入口 */
public class HomeGridBean {
    public String icon;
    public String name;
    public String action;
}
