package com.draberia.cordova.plugins.radioportal;

import okhttp3.WebSocket;

/**
 * Kind 0 reports a failure, 1 an open, any other value a close; matches the kinds posted by
 * WebSocketManager$1.
 */
public final class WebSocketCallbackRunnable implements Runnable {
  public final int kind;
  public final WebSocketManager$1 listener;
  public final WebSocket socket;

  public WebSocketCallbackRunnable(final WebSocketManager$1 listener, final WebSocket socket, final int i) {
    kind = i;
    this.listener = listener;
    this.socket = socket;
  }

  @Override
  public final void run() {
    int i = kind;
    WebSocket webSocket = socket;
    WebSocketManager$1 listener = this.listener;
    switch (i) {
      case 0:
        WebSocketManager$1.runOnFailure(listener, webSocket);
        return;
      case 1:
        WebSocketManager$1.runOnOpen(listener, webSocket);
        return;
      default:
        WebSocketManager$1.runOnClosed(listener, webSocket);
        return;
    }
  }
}
