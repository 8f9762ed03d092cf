/*
 * Single-flag event; isLoading is set once by the constructor and read directly by listeners.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 第三方登录中/结束
 */
public class LoginLoadingEvent extends BaseEvent {
    public boolean isLoading;

    public LoginLoadingEvent(boolean isLoading) {
        this.isLoading = isLoading;
    }
}
