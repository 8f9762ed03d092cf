/*
 * Wraps WebSocketClient with a fixed Draft_17 handshake and forwards its open, message, close and
 * error callbacks to one listener that can be replaced at any time. isOpen and isClosed ask the
 * underlying connection. This class never calls the listener's onConnecting.
 */
package com.velnerix.websocket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A WebSocket client (RFC 6455 handshake, version 13) that hands its events to one
 * MagicWebSocketConnectListener. Without a listener, events are dropped.
 */
public class MagicWebSocketClient extends WebSocketClient {
    /**
     * Volatile so that a listener set from one thread is seen by callbacks that run on the
     * client's own thread.
     */
    private volatile MagicWebSocketConnectListener mListener;

    public MagicWebSocketClient(String url) throws URISyntaxException {
        super(new URI(url), new Draft_17());
    }

    public void setConnectListener(MagicWebSocketConnectListener listener) {
        mListener = listener;
    }

    public boolean isOpen() {
        return getConnection().isOpen();
    }

    public boolean isClosed() {
        return getConnection().isClosed();
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        // Read into a local once, so a listener cleared between the null check and the call cannot
        // raise a NullPointerException; each callback below repeats this pattern.
        MagicWebSocketConnectListener listener = mListener;
        if (listener != null) {
            listener.onOpen(handshakedata);
        }
    }

    @Override
    public void onMessage(String message) {
        MagicWebSocketConnectListener listener = mListener;
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        MagicWebSocketConnectListener listener = mListener;
        if (listener != null) {
            listener.onClose(code, reason, remote);
        }
    }

    @Override
    public void onError(Exception ex) {
        MagicWebSocketConnectListener listener = mListener;
        if (listener != null) {
            listener.onError(ex);
        }
    }
}
