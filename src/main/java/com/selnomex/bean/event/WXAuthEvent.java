/*
 * Has no constructor, so every field starts at its default (false, null or 0) until the sender
 * fills it.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 微信授权结果
 */
public class WXAuthEvent extends BaseEvent {
    public boolean isSuccess;
    public boolean isUserCancelled;
    public String state;
    public String code;
    public String userName;
    public long expireDate;
}
