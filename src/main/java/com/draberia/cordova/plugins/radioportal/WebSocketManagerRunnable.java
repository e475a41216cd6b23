/*
 * Carries one of the manager's two delayed actions: kind 0 calls retryOpen and any other kind
 * calls maybeClose, both through static hooks. Each checks the manager's state when it runs.
 */
package com.draberia.cordova.plugins.radioportal;

public final class WebSocketManagerRunnable implements Runnable {
  public final int kind;
  public final WebSocketManager manager;

  public WebSocketManagerRunnable(final WebSocketManager manager, final int kind) {
    this.kind = kind;
    this.manager = manager;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        WebSocketManager.runRetryOpen(manager);
        return;
      default:
        WebSocketManager.runMaybeClose(manager);
        return;
    }
  }
}
