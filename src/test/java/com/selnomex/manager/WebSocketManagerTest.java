package com.selnomex.manager;

import static org.junit.Assert.assertTrue;

import com.selnomex.AppRunner;
import com.selnomex.util.LiveConstants;
import com.velnerix.websocket.MagicWebSocketClient;
import com.velnerix.websocket.MagicWebSocketConnectListener;

import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The live room's socket holder against the stand-in server's room socket.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketManagerTest {

    /** Counts what reaches one holder. */
    private static class Holder implements MagicWebSocketConnectListener {
        final AtomicInteger messages = new AtomicInteger();
        final AtomicInteger closes = new AtomicInteger();

        @Override
        public void onOpen(ServerHandshake handshakedata) {
        }

        @Override
        public void onMessage(String message) {
            messages.incrementAndGet();
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            closes.incrementAndGet();
        }

        @Override
        public void onError(Exception ex) {
        }

        @Override
        public void onConnecting(int code) {
        }
    }

    @Test
    public void aClosedSocketIsOpenedAgainAndAnOpenOneStillServesItsOtherHolder() throws Exception {
        AppRunner app = new AppRunner();
        WebSocketManager manager = WebSocketManager.getInstance();

        // The server refuses this address: after the close, a new socket is tried 3 s later.
        Holder refused = new Holder();
        manager.addListener(refused).connect(LiveConstants.WS_URL + "/notify/none", true);
        assertTrue(app.runUntil(() -> refused.closes.get() >= 2, 10000));
        manager.removeListener(refused).disconnect(true);

        // Two holders share the room's socket; when one lets go, the other still hears the room.
        Holder stays = new Holder();
        String room = String.format(LiveConstants.NOTIFICATION, "e1");
        manager.addListener(stays).connect(room, true);
        assertTrue(app.runUntil(() -> stays.messages.get() >= 2, 10000)); // the room's state and count
        manager.connect(room, false);
        manager.disconnect(false);
        int heard = stays.messages.get();
        MagicWebSocketClient other = new MagicWebSocketClient(room);
        other.connect(); // the room's new count goes to every socket in it
        assertTrue(app.runUntil(() -> stays.messages.get() > heard, 10000));
        other.close();
        manager.removeListener(stays).disconnect(true);
    }
}
