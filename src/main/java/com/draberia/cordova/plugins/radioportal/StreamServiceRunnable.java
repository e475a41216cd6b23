package com.draberia.cordova.plugins.radioportal;

/**
 * Kinds 0 and 1 both refresh the web socket and need obj to be an InternalModeManager; other kinds
 * need a StreamService.
 */
public final class StreamServiceRunnable implements Runnable {
  public final int kind;
  public final Object obj;

  public StreamServiceRunnable(final int i, final Object obj) {
    kind = i;
    this.obj = obj;
  }

  @Override
  public final void run() {
    int i = kind;
    Object obj = this.obj;
    switch (i) {
      case 0:
        ((StreamService.InternalModeManager) obj).updateWebSocket();
        return;
      case 1:
        ((StreamService.InternalModeManager) obj).updateWebSocket();
        return;
      default:
        ((StreamService) obj).maybeStopPlayerWithFadeOut();
        return;
    }
  }
}
