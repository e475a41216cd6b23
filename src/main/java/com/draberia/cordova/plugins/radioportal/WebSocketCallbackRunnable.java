/*
 * Carries one socket event from OkHttp's listener thread to the manager's handler, together with
 * the socket it came from, so SocketListener can drop events from a socket that is no longer
 * current.
 */
package com.draberia.cordova.plugins.radioportal;

import okhttp3.WebSocket;

/**
 * Kind 0 reports a failure, 1 an open, any other value a close; matches the kinds posted by
 * WebSocketManager.SocketListener.
 */
public final class WebSocketCallbackRunnable implements Runnable {
  public final int kind;
  public final WebSocketManager.SocketListener listener;
  public final WebSocket socket;

  public WebSocketCallbackRunnable(final WebSocketManager.SocketListener listener, final WebSocket socket, final int kind) {
    this.kind = kind;
    this.listener = listener;
    this.socket = socket;
  }

  @Override
  public final void run() {
    // Any value other than 0 or 1 reports a close, which SocketListener handles the same way as a
    // failure.
    switch (kind) {
      case 0:
        WebSocketManager.SocketListener.runOnFailure(listener, socket);
        return;
      case 1:
        WebSocketManager.SocketListener.runOnOpen(listener, socket);
        return;
      default:
        WebSocketManager.SocketListener.runOnClosed(listener, socket);
        return;
    }
  }
}
