/*
 * Login result event; the constructor sets only isSuccess, so login_result_callback stays 0 unless
 * a sender assigns it afterwards.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 登录结果, login_result_callback 标明发起登录的操作
 */
public class LoginResultEvent extends BaseEvent {
    public boolean isSuccess;
    public int login_result_callback;

    public LoginResultEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
