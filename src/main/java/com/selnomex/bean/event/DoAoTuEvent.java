package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 推荐关注页点击完成, state 为 true 时重建动态页
 */
public class DoAoTuEvent extends BaseEvent {
    public boolean state;

    public DoAoTuEvent(boolean state) {
        this.state = state;
    }
}
