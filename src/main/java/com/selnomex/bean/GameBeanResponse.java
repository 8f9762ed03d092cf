/*
 * Server reply whose data is the full detail of one game.
 */
package com.selnomex.bean;

/** 游戏详细信息 */
public class GameBeanResponse extends BaseResponse {

    public GameBean data;
}
