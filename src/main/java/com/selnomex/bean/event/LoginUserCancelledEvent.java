package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 用户取消了第三方登录
 */
public class LoginUserCancelledEvent extends BaseEvent {

}
