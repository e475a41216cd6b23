package com.draberia.cordova.plugins.radioportal;

import com.draberia.cordova.plugins.radioportal.protocol.server.ServerMessage;

import d5.a0_2;
import d5.f0_2;
import d5.g0_2;

import x3.r_2;

/**
 * Receives socket events and posts them to mainHandler. Each handler acts only if the event's
 * socket is still the manager's current one, so events of a closed or replaced socket are dropped.
 */
class WebSocketManager$1 extends g0_2 {
    final WebSocketManager manager;

    public WebSocketManager$1(final WebSocketManager manager) {
        this.manager = manager;
    }

    public static void runOnClosed(WebSocketManager$1 callback, f0_2 webSocket) {
        callback.handleClosed(webSocket);
    }

    public static void runOnFailure(WebSocketManager$1 callback, f0_2 webSocket) {
        callback.handleFailed(webSocket);
    }

    public static void runOnMessage(WebSocketManager$1 callback, f0_2 webSocket, ServerMessage serverMessage) {
        callback.handleMessageFrom(webSocket, serverMessage);
    }

    public static void runOnOpen(WebSocketManager$1 callback, f0_2 webSocket) {
        callback.handleOpened(webSocket);
    }

    /**
     * A close is handled like a failure and may schedule a retry.
     */
    private void handleClosed(f0_2 finalWebSocket) {
        if (this.manager.webSocket == finalWebSocket) {
            this.manager.handleFailure();
        }
    }

    private void handleFailed(f0_2 finalWebSocket) {
        if (this.manager.webSocket == finalWebSocket) {
            this.manager.handleFailure();
        }
    }

    private void handleMessageFrom(f0_2 finalWebSocket, ServerMessage message) {
        if (this.manager.webSocket == finalWebSocket) {
            this.manager.handleMessage(message);
        }
    }

    /**
     * A new socket knows no selection, so the current channel is selected again.
     */
    private void handleOpened(f0_2 finalWebSocket) {
        if (this.manager.webSocket == finalWebSocket) {
            this.manager.state = WebSocketManager.State.Open;
            this.manager.retries = 0;
            if (this.manager.selectedChannelId != null) {
                this.manager.sendSelectChannels();
            }
        }
    }

    @Override
    public void onClosed(f0_2 webSocket, int code, String reason) {
        f0_2 nonNullWebSocket = webSocket;
        // Callbacks are handled on the main thread.
        this.manager.mainHandler.post(new WebSocketCallbackRunnable(this, nonNullWebSocket, 2));
    }

    @Override
    public void onClosing(f0_2 webSocket, int code, String reason) {
        // Answers the peer's close with code 1000 directly, without going through the main thread.
        f0_2 nonNullWebSocket = webSocket;
        nonNullWebSocket.a(1000, null);
    }

    @Override
    public void onFailure(f0_2 webSocket, Throwable throwable, a0_2 response) {
        f0_2 finalWebSocket = webSocket;
        this.manager.mainHandler.post(new WebSocketCallbackRunnable(this, finalWebSocket, 0));
    }

    @Override
    public void onMessage(f0_2 webSocket, String text) {
        f0_2 finalWebSocket = webSocket;
        // The message is parsed here and handled on the main thread.
        try {
            // Parsing runs on the calling thread; only the result is posted.
            this.manager.mainHandler.post(new WebSocketMessageRunnable(this, finalWebSocket, (ServerMessage) Utility.PROTOCOL_GSON.b(ServerMessage.class, text), 0));
        } catch (r_2 e) {
            // Messages that cannot be parsed are ignored.
        }
    }

    @Override
    public void onOpen(f0_2 webSocket, a0_2 response) {
        this.manager.mainHandler.post(new WebSocketCallbackRunnable(this, webSocket, 1));
    }
}
