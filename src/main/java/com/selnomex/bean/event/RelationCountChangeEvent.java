/*
 * Event holding one int, changeNum, the amount the follow count changed by.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 关注数变化, changeNum 为变化量
 */
public class RelationCountChangeEvent extends BaseEvent {
    public int changeNum;

    public RelationCountChangeEvent(int changeNum) {
        this.changeNum = changeNum;
    }
}
