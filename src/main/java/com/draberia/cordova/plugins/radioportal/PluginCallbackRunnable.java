/*
 * Runnable that calls one plugin method taking only a callback context, picked by an integer kind
 * from 0 to 6. The kind, plugin and callback context are final and set at construction, so each
 * instance always makes the same call when run.
 */
package com.draberia.cordova.plugins.radioportal;

import org.apache.cordova.CallbackContext;

public final class PluginCallbackRunnable implements Runnable {
  public final int kind;
  public final CallbackContext callbackContext;
  public final RadioPortalPlugin plugin;

  public PluginCallbackRunnable(final int kind, final RadioPortalPlugin plugin, final CallbackContext callbackContext) {
    this.kind = kind;
    this.plugin = plugin;
    this.callbackContext = callbackContext;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        plugin.unsetSleepTimerFromCall(callbackContext);
        return;
      case 1:
        plugin.reportSleepTimer(callbackContext);
        return;
      case 2:
        plugin.reportMaxAudioBitrate(callbackContext);
        return;
      case 3:
        plugin.pauseStream(callbackContext);
        return;
      case 4:
        plugin.stopStream(callbackContext);
        return;
      case 5:
        plugin.skipToPrevious(callbackContext);
        return;
      case 6:
        plugin.skipToNext(callbackContext);
        return;
      // Kind 7 and every value outside 0 to 6, negatives included, end up here and disable the
      // stream.
      default:
        plugin.disableStream(callbackContext);
        return;
    }
  }
}
