package com.draberia.cordova.plugins.radioportal;

import com.draberia.cordova.plugins.radioportal.protocol.server.ServerMessage;

import com.google.gson.JsonSyntaxException;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Receives socket events and posts them to mainHandler. Each handler acts only if the event's
 * socket is still the manager's current one, so events of a closed or replaced socket are dropped.
 */
class WebSocketManager$1 extends WebSocketListener {
    final WebSocketManager manager;

    public WebSocketManager$1(final WebSocketManager manager) {
        this.manager = manager;
    }

    public static void runOnClosed(WebSocketManager$1 callback, WebSocket webSocket) {
        callback.handleClosed(webSocket);
    }

    public static void runOnFailure(WebSocketManager$1 callback, WebSocket webSocket) {
        callback.handleFailed(webSocket);
    }

    public static void runOnMessage(WebSocketManager$1 callback, WebSocket webSocket, ServerMessage serverMessage) {
        callback.handleMessageFrom(webSocket, serverMessage);
    }

    public static void runOnOpen(WebSocketManager$1 callback, WebSocket webSocket) {
        callback.handleOpened(webSocket);
    }

    /**
     * A close is handled like a failure and may schedule a retry.
     */
    private void handleClosed(WebSocket finalWebSocket) {
        if (this.manager.webSocket == finalWebSocket) {
            this.manager.handleFailure();
        }
    }

    private void handleFailed(WebSocket finalWebSocket) {
        if (this.manager.webSocket == finalWebSocket) {
            this.manager.handleFailure();
        }
    }

    private void handleMessageFrom(WebSocket finalWebSocket, ServerMessage message) {
        if (this.manager.webSocket == finalWebSocket) {
            this.manager.handleMessage(message);
        }
    }

    /**
     * A new socket knows no selection, so the current channel is selected again.
     */
    private void handleOpened(WebSocket finalWebSocket) {
        if (this.manager.webSocket == finalWebSocket) {
            this.manager.state = WebSocketManager.State.Open;
            this.manager.retries = 0;
            if (this.manager.selectedChannelId != null) {
                this.manager.sendSelectChannels();
            }
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        WebSocket nonNullWebSocket = webSocket;
        // Callbacks are handled on the main thread.
        this.manager.mainHandler.post(new WebSocketCallbackRunnable(this, nonNullWebSocket, 2));
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the peer's close with code 1000 directly, without going through the main thread.
        WebSocket nonNullWebSocket = webSocket;
        nonNullWebSocket.close(1000, null);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
        WebSocket finalWebSocket = webSocket;
        this.manager.mainHandler.post(new WebSocketCallbackRunnable(this, finalWebSocket, 0));
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        WebSocket finalWebSocket = webSocket;
        // The message is parsed here and handled on the main thread.
        try {
            // Parsing runs on the calling thread; only the result is posted.
            this.manager.mainHandler.post(new WebSocketMessageRunnable(this, finalWebSocket, (ServerMessage) Utility.PROTOCOL_GSON.fromJson(text, ServerMessage.class), 0));
        } catch (JsonSyntaxException e) {
            // Messages that cannot be parsed are ignored.
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        this.manager.mainHandler.post(new WebSocketCallbackRunnable(this, webSocket, 1));
    }
}
