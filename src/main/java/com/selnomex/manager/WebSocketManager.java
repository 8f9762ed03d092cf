/*
 * Keeps one shared WebSocket connection and passes its events on to registered listeners. connect
 * and disconnect act as a counted acquire and release: connectCount rises on each connect, and the
 * socket is closed only when the last holder disconnects or force is passed. Each client gets a
 * ManagerListener that ignores events from a client that is no longer current or that arrive after
 * a disconnect. On close or error, the listener schedules a reconnect on the handler three seconds
 * later. errorCount grows with each scheduled reconnect and is reset by onOpen and onMessage.
 */
package com.selnomex.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selnomex.util.LogTools;
import com.velnerix.websocket.MagicWebSocketClient;
import com.velnerix.websocket.MagicWebSocketConnectListener;
import org.java_websocket.handshake.ServerHandshake;

import java.util.concurrent.ConcurrentHashMap;

public class WebSocketManager {
    /**
     * The code passed to each listener's onConnecting when a reconnect starts.
     */
    public static final int Code_Connecting_Reconnecting = 0;

    private static final String TAG = "WebSocketManager";
    private static final boolean DEBUG = true;
    private static final int CODE_RECONNECT = 101;

    private static WebSocketManager sInstance;

    private MagicWebSocketClient client;
    /**
     * Used as a concurrent set whose values are all true; iterating keySet tolerates listeners
     * being added or removed during dispatch.
     */
    private ConcurrentHashMap<MagicWebSocketConnectListener, Object> listeners = new ConcurrentHashMap<MagicWebSocketConnectListener, Object>();

    private int connectCount;
    private int errorCount;
    private boolean isDisconnected;
    private String mUrl;
    /**
     * Bound to the looper of the thread that first calls getInstance, so scheduled reconnects run
     * there; each CODE_RECONNECT counts one error before retrying with force.
     */
    private Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case CODE_RECONNECT:
                    WebSocketManager.this.errorCount++;
                    reconnect();
                    break;
            }
        }
    };

    private WebSocketManager() {

    }

    public static synchronized WebSocketManager getInstance() {
        if (sInstance == null) {
            sInstance = new WebSocketManager();
        }
        return sInstance;
    }

    public WebSocketManager addListener(MagicWebSocketConnectListener listener) {
        if (listener != null) {
            // putIfAbsent keeps a listener registered once, however often it is added.
            listeners.putIfAbsent(listener, true);
        }
        return this;
    }

    public WebSocketManager removeListener(MagicWebSocketConnectListener listener) {
        if (listener != null) {
            listeners.remove(listener, true);
        }
        return this;
    }

    public synchronized void connect(String url, boolean force) {
        LogTools.e(TAG, "connect,force->"+force+" ,connectCount->"+connectCount+" ,url->"+url);

        if(force){
            disconnect(force);
        }

        // An open socket is shared, so the call only adds a holder. For example, two connects on
        // an open socket leave connectCount at 2, and the first disconnect(false) only lowers it
        // to 1.
        if (isConnecting()) {
            connectCount++;
        } else {
            // With no client, the count restarts at 1 and a new client is built for url; an
            // existing client that is not open counts one more holder and has connect called
            // again.
            if (client == null) {
                connectCount = 1;
                createClient(url);
            } else {
                connectCount++;
            }

            client.connect();
            isDisconnected = false;
        }
    }

    /**
     * True only when a client exists and reports itself open.
     */
    public boolean isConnecting() {
        return client == null ? false : client.isOpen();
    }

    public synchronized void disconnect(boolean force) {
        LogTools.e(TAG, "disconnect,force->"+force+" ,connectCount->"+connectCount);

        if (client != null) {
            // Closing happens only on force or when this caller is the last holder; otherwise the
            // call just lowers connectCount.
            if(force || connectCount<=1){
                if (!client.isClosed()) {
                    client.close();
                }
                client = null;
                // Events are dropped until the next connect; a socket left open for other holders
                // still delivers them.
                isDisconnected = true;
            }
            // The count drops even after a forced close, so it can reach zero; connect resets it
            // to 1 when it builds a new client.
            connectCount--;
        }
    }

    public void reconnect() {
        reconnect(true);
    }

    /**
     * Listeners are told first. Only an existing client that is not open is retried, and the
     * handler's reconnect() passes force, so the error limit does not stop it. A client that has
     * connected once refuses a second connect, so the catch builds a fresh one.
     */
    public void reconnect(boolean force) {
        LogTools.e(TAG, "reconnet start...");
        for (MagicWebSocketConnectListener listener : listeners.keySet()) {
            listener.onConnecting(Code_Connecting_Reconnecting);
        }
        try {
            if (client != null && !isConnecting()) {
                if(force || errorCount<3)
                    client.connect();
            }
        } catch (Throwable t) {
            LogTools.e(TAG, "reconnect error", t);
            if (client != null)
                client.setConnectListener(null);
            connect(mUrl, true);
        }
        LogTools.e(TAG, "reconnect,errorCount->"+errorCount);
    }


    private synchronized void createClient(String url) {
        // The url is kept for the forced connect in reconnect's catch; if the constructor throws,
        // the exception is swallowed and no listener is attached.
        mUrl = url;
        LogTools.e(TAG, "createClient,url->"+url);
        try {
            client = new MagicWebSocketClient(url);
        } catch (Throwable e) {
        }
        if (client != null) {
            client.setConnectListener(new ManagerListener(client));
        }
    }

    class ManagerListener implements MagicWebSocketConnectListener {
        /**
         * The client this listener was built for, compared with the manager's current client to
         * spot stale events.
         */
        MagicWebSocketClient client;

        public ManagerListener(MagicWebSocketClient client) {
            this.client = client;
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            LogTools.e(TAG, hashCode()+"-onOpen,HttpStatus->"+handshakedata.getHttpStatus());
            // A successful open clears the error count before listeners are told.
            errorCount = 0;
            for (MagicWebSocketConnectListener l : listeners.keySet()) {
                l.onOpen(handshakedata);
            }
        }

        @Override
        public void onMessage(String message) {
            LogTools.e(TAG, hashCode()+"-onMessage,message->"+message);
            if(client != WebSocketManager.this.client || isDisconnected) {
                // 之前连接的,手动断开的
                return;
            }
            errorCount = 0;
            for (MagicWebSocketConnectListener l : listeners.keySet()) {
                l.onMessage(message);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            LogTools.e(TAG, hashCode()+"-onClose,code->"+code+" ,reason->"+reason);
            if(client != WebSocketManager.this.client || isDisconnected) {
                // 之前连接的,手动断开的
                return;
            }
            // Removing any pending message first keeps at most one reconnect queued, so a close
            // followed by an error within three seconds still retries only once.
            handler.removeMessages(CODE_RECONNECT);
            handler.sendEmptyMessageDelayed(CODE_RECONNECT, 3000);

            for (MagicWebSocketConnectListener l : listeners.keySet()) {
                l.onClose(code, reason, remote);
            }
        }

        @Override
        public void onError(Exception ex) {
            LogTools.e(TAG, hashCode()+"-onError", ex);
            if(client != WebSocketManager.this.client || isDisconnected) {
                // 之前连接的,手动断开的
                return;
            }
            handler.removeMessages(CODE_RECONNECT);
            handler.sendEmptyMessageDelayed(CODE_RECONNECT, 3000);
            for (MagicWebSocketConnectListener l : listeners.keySet()) {
                l.onError(ex);
            }
        }

        @Override
        public void onConnecting(int code) {
        }
    }
}
