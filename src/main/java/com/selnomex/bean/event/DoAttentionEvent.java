package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 关注/取消关注用户, state 为操作后的关注状态
 */
public class DoAttentionEvent extends BaseEvent {
    public boolean state;

    public DoAttentionEvent(boolean state) {
        this.state = state;
    }
}
