package com.velnerix.websocket;

import org.java_websocket.handshake.ServerHandshake;

/**
 * Events of a MagicWebSocketClient. onConnecting tells of a (re)connect attempt.
 */
public interface MagicWebSocketConnectListener {
    void onOpen(ServerHandshake handshakedata);

    void onMessage(String message);

    void onClose(int code, String reason, boolean remote);

    void onError(Exception ex);

    void onConnecting(int code);
}
