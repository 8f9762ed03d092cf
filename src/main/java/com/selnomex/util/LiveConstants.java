/*
 * Endpoint templates for a live-event API over HTTPS and a WebSocket, all built on sHostName. Each
 * %s slot is filled by the caller with String.format.
 */
package com.selnomex.util;

import com.selnomex.bean.LiveEvent;

public class LiveConstants {

    public static final boolean DEBUG = true;
    public static LiveEvent sLiveEvent;
    public static String sHostName = "liveapi.example";

    /**
     * These are computed once when the class loads, so later changes to sHostName don't reach
     * these URLs.
     */
    public static final String HTTP_URL = "https://" + sHostName;
    public static final long MENU_HIDE_TIMEOUT = 1000*10;
    public static final String EVENT = HTTP_URL + "/events";

    public static final String CREATE_EVENT = EVENT;
    public static final String FINISH_EVENT = EVENT + "/%s/finish";
    public static final String GET_EVENT = EVENT + "/%s";
    public static final String LIST_EVENT = EVENT;
    public static final String SEND_DANMU = EVENT + "/%s/danmu";
    public static final String LIST_DANMU = SEND_DANMU;

    public static final String WS_URL = "ws://" + sHostName;
    public static final String NOTIFICATION = WS_URL + "/notify/ws/events/%s";

}
