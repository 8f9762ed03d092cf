/*
 * Server reply listing the channels, each one a game category tab.
 */
package com.selnomex.bean;

import java.util.ArrayList;

/** 频道(游戏分类)列表 */
public class ChannelBeanResponse extends BaseResponse {

    public ArrayList<GameTabBean> data;
}
