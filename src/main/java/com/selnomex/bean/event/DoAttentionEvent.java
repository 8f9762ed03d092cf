/*
 * Follow-state event with two constructors; the one-argument form leaves user_id null, so
 * listeners must allow an event naming no user.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 关注/取消关注用户, state 为操作后的关注状态
 */
public class DoAttentionEvent extends BaseEvent {
    public boolean state;
    public String user_id;

    public DoAttentionEvent(boolean state) {
        this.state = state;
    }

    public DoAttentionEvent(boolean state, String user_id) {
        this.state = state;
        this.user_id = user_id;
    }
}
