package com.draberia.cordova.plugins.radioportal;

/**
 * Kind 0 retries opening, any other value tries closing; matches the two runnables kept by
 * WebSocketManager.
 */
public final class WebSocketManagerRunnable implements Runnable {
  public final int kind;
  public final WebSocketManager manager;

  public WebSocketManagerRunnable(final WebSocketManager webSocketManager, final int i) {
    kind = i;
    this.manager = webSocketManager;
  }

  @Override
  public final void run() {
    int i = kind;
    WebSocketManager _this = manager;
    switch (i) {
      case 0:
        WebSocketManager.runRetryOpen(_this);
        return;
      default:
        WebSocketManager.runMaybeClose(_this);
        return;
    }
  }
}
