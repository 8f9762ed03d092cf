/*
 * Single-flag event; isLoading is set once by the constructor and read directly by listeners.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 第三方帐号绑定中/结束
 */
public class BindingLoadingEvent extends BaseEvent {
    public boolean isLoading;

    public BindingLoadingEvent(boolean isLoading) {
        this.isLoading = isLoading;
    }
}
