package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 请求投屏
 */
public class WimoEvent extends BaseEvent {

}
