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
        StreamService.InternalModeManager.refreshWebSocket((StreamService.InternalModeManager) obj);
        return;
      case 1:
        StreamService.InternalModeManager.refreshWebSocket((StreamService.InternalModeManager) obj);
        return;
      default:
        StreamService.invokeFadeOutStop((StreamService) obj);
        return;
    }
  }
}
