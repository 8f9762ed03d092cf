package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 重新开启消息长轮询
 */
public class LongPollingEnableEvent extends BaseEvent {

}
