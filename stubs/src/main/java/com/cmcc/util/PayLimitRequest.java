package com.cmcc.util;

/*
 * Stand-in for the payment SDK's PayLimitRequest (com.cmcc.util): sends the no-password limit (type "1"
 * sets, "2" closes) to the payment server through HttpRequester; it succeeds only on a server reply, and
 * no payment server exists, so the limit is never changed.
 */

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class PayLimitRequest {

    public interface Listener {
        void onSuccess();
    }

    public interface UpdateLimitCallback {
        void onResult(boolean result);
    }

    private final Context context;
    private final String body;
    private Listener listener;
    private UpdateLimitCallback callback;

    public PayLimitRequest(Context context, String passId, int limit, String type, Listener listener) {
        this.context = context;
        this.body = "passId=" + passId + "&limit=" + limit + "&type=" + type;
        this.listener = listener;
    }

    public PayLimitRequest(Context context, String passId, int limit, String type, UpdateLimitCallback callback) {
        this(context, passId, limit, type, (Listener) null);
        this.callback = callback;
    }

    public void send() {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                boolean ok = msg.what == HttpRequester.REQUEST_OK;
                if (ok && listener != null) listener.onSuccess();
                if (callback != null) callback.onResult(ok);
            }
        };
        try {
            HttpRequester.request(context, 0, body, AccountPrefs.getBaseUrl(context) + "/user/updateFreeLimit.do", 0, handler);
        } catch (Exception e) {
            Log.e("PayLimitRequest", String.valueOf(e.getMessage()), e);
        }
    }
}
