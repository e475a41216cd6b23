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
        RadioPortalPlugin.callUnsetSetSleepTimer(_this, callbackContext);
        return;
      case 1:
        RadioPortalPlugin.callGetSleepTimer(_this, callbackContext);
        return;
      case 2:
        RadioPortalPlugin.callGetMaxAudioBitrate(_this, callbackContext);
        return;
      case 3:
        RadioPortalPlugin.callPauseStream(_this, callbackContext);
        return;
      case 4:
        RadioPortalPlugin.callStopStream(_this, callbackContext);
        return;
      case 5:
        RadioPortalPlugin.callSkipToPrevious(_this, callbackContext);
        return;
      case 6:
        RadioPortalPlugin.callSkipToNext(_this, callbackContext);
        return;
      default:
        RadioPortalPlugin.callDisableStream(_this, callbackContext);
        return;
    }
  }
}
