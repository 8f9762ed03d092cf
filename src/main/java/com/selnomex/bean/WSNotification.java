/*
 * Parses a live-room push message into a type plus one payload, and opens or closes the
 * notification socket for an event through the shared WebSocketManager. fromJson fills only the
 * field matching the type: danmu for danmu, gift or activity messages, count for count messages,
 * and state for state messages.
 */
package com.selnomex.bean;

import com.selnomex.manager.WebSocketManager;
import com.selnomex.util.LiveConstants;
import com.velnerix.websocket.MagicWebSocketConnectListener;

import org.json.JSONObject;

/**
 * 推送通知
 */
public class WSNotification {
    public static final String TYPE_DANMU = "danmu";
    public static final String TYPE_GIFT = "gift";
    public static final String TYPE_LIVE_GIFT = "activity";
    public static final String TYPE_COUNT = "count";
    public static final String TYPE_STATE = "state";
    public static final String Live_State_Live = "live";
    public static final String Live_State_Prepare = "prepare";
    public static final String Live_State_Finish = "finish";
    public static final String Live_State_Offline = "offline";
    private static final String TAG = "WSNotification";
    public String type;
    public LiveDanMu danmu;
    public int count;
    public String state;

    public WSNotification() {
    }

    public WSNotification(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        // A missing type is treated as danmu. Types are matched ignoring case, and an unknown type
        // leaves every payload field unset.
        type = json.optString("type", TYPE_DANMU);
        if (type.equalsIgnoreCase(TYPE_DANMU) || type.equalsIgnoreCase(TYPE_GIFT) || type.equalsIgnoreCase(TYPE_LIVE_GIFT)) {
            danmu = new LiveDanMu(json.optJSONObject("data"), type);
        } else if (type.equalsIgnoreCase(TYPE_COUNT)) {
            // A missing or non-numeric data value yields 0.
            count = json.optInt("data", 0);
        } else if (type.equalsIgnoreCase(TYPE_STATE)) {
            state = json.optString("data");
        }
    }

    public static void connect(String eventId, MagicWebSocketConnectListener listener) {
        String url = String.format(LiveConstants.NOTIFICATION, eventId);
        // The listener is registered before connect so it is in place for this connection. The URL
        // is LiveConstants.NOTIFICATION with the event id substituted.
        WebSocketManager.getInstance().addListener(listener).connect(url, true);
    }

    public static void disconnect(MagicWebSocketConnectListener listener) {
        WebSocketManager.getInstance().removeListener(listener).disconnect(false);
    }


}
