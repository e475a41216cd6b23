/*
 * Runnable whose kind decides what obj must be: kinds 0 and 1 both call updateWebSocket on an
 * InternalModeManager, and any other kind calls maybeStopPlayerWithFadeOut on a StreamService.
 */
package com.draberia.cordova.plugins.radioportal;

public final class StreamServiceRunnable implements Runnable {
  public final int kind;
  public final Object obj;

  public StreamServiceRunnable(final int kind, final Object obj) {
    this.kind = kind;
    this.obj = obj;
  }

  @Override
  public final void run() {
    switch (kind) {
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
