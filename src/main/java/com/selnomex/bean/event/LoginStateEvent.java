/*
 * The constructor turns the int state into a flag: 1 gives true, any other value, including 0,
 * gives false.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 登录状态变化: 1 登录, 0 退出
 */
public class LoginStateEvent extends BaseEvent {
    public boolean isSuccess;

    public LoginStateEvent(int state) {
        this.isSuccess = state == 1;
    }
}
