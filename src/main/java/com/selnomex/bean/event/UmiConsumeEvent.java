/*
 * Event holding only whether spending the coins succeeded, set by the constructor.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 消费游米(兑换商品)的结果
 */
public class UmiConsumeEvent extends BaseEvent {
    public boolean isSuccess;

    public UmiConsumeEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
