/*
 * Event carrying the connection type as one of three State values: mobile, Wi-Fi or none.
 */
package com.selnomex.bean.event;

import com.selnomex.bean.event.base.BaseEvent;

/**
 * 网络状态变化
 */
public class NetworkStateEvent extends BaseEvent {

    public enum State {
        Mobile, Wifi, NoNetwork
    }

    public State state;

    public NetworkStateEvent(State state) {
        this.state = state;
    }
}
