package com.selnomex.bean.event.base;

/**
 * EventBus 事件的公共类型: 订阅者接收 Event 后用 instanceof 区分
 */
public interface Event {
}
