package com.draberia.cordova.plugins.radioportal;

import d5.f0_2;

/**
 * Kind 0 reports a failure, 1 an open, any other value a close; matches the kinds posted by
 * WebSocketManager$1.
 */
public final class WebSocketCallbackRunnable implements Runnable {
  public final int kind;
  public final WebSocketManager$1 listener;
  public final f0_2 socket;

  public WebSocketCallbackRunnable(final WebSocketManager$1 listener, final f0_2 socket, final int i) {
    kind = i;
    this.listener = listener;
    this.socket = socket;
  }

  @Override
  public final void run() {
    int i = kind;
    f0_2 webSocket = socket;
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
