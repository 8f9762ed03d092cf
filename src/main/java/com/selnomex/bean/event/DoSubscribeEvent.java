package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 订阅/取消订阅游戏
 */
public class DoSubscribeEvent extends BaseEvent {

}
