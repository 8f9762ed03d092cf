/*
 * Result event filled in one constructor call: success and message tell how the binding ended,
 * platform which AuthPlatform it targeted.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;
import com.selnomex.enums.AuthPlatform;

/**
 * 第三方帐号绑定结果, message 为提示文字
 */
public class BindingResultEvent extends BaseEvent {
    public boolean success;
    public String message;
    public AuthPlatform platform;

    public BindingResultEvent(boolean success, String message, AuthPlatform platform) {
        this.success = success;
        this.message = message;
        this.platform = platform;
    }
}
