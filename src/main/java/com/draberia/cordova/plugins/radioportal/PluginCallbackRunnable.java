package com.draberia.cordova.plugins.radioportal;

import org.apache.cordova.CallbackContext;

/**
 * Runs one plugin command on the callback by kind: 0 unset sleep timer, 1 get sleep timer, 2 get
 * max bitrate, 3 pause, 4 stop, 5 previous, 6 next. Any other value disables the stream.
 */
public final class PluginCallbackRunnable implements Runnable {
  public final int kind;
  public final CallbackContext callbackContext;
  public final RadioPortalPlugin plugin;

  public PluginCallbackRunnable(final int i, final RadioPortalPlugin plugin, final CallbackContext callbackContext) {
    kind = i;
    this.plugin = plugin;
    this.callbackContext = callbackContext;
  }

  @Override
  public final void run() {
    int i = kind;
    CallbackContext callbackContext = this.callbackContext;
    RadioPortalPlugin _this = plugin;
    switch (i) {
      case 0:
        _this.unsetSleepTimerFromCall(callbackContext);
        return;
      case 1:
        _this.reportSleepTimer(callbackContext);
        return;
      case 2:
        _this.reportMaxAudioBitrate(callbackContext);
        return;
      case 3:
        _this.pauseStream(callbackContext);
        return;
      case 4:
        _this.stopStream(callbackContext);
        return;
      case 5:
        _this.skipToPrevious(callbackContext);
        return;
      case 6:
        _this.skipToNext(callbackContext);
        return;
      default:
        _this.disableStream(callbackContext);
        return;
    }
  }
}
