package com.selnomex.bean.event.base;

/**
 * 事件基类
 */
public class BaseEvent implements Event {
}
