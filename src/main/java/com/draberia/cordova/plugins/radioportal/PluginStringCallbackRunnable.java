package com.draberia.cordova.plugins.radioportal;

import org.apache.cordova.CallbackContext;

/**
 * Kind 0 sets additional macros, 1 sets the stream, any other value starts it; str is passed
 * unchanged. The kind comes last in the constructor.
 */
public final class PluginStringCallbackRunnable implements Runnable {
  public final int kind;
  public final CallbackContext callbackContext;
  public final RadioPortalPlugin plugin;
  public final String str;

  public PluginStringCallbackRunnable(final RadioPortalPlugin plugin, final String str, final CallbackContext callbackContext, final int i) {
    kind = i;
    this.plugin = plugin;
    this.str = str;
    this.callbackContext = callbackContext;
  }

  @Override
  public final void run() {
    int i = kind;
    RadioPortalPlugin _this = plugin;
    CallbackContext callbackContext = this.callbackContext;
    String str = this.str;
    switch (i) {
      case 0:
        _this.setAdditionalMacros(str, callbackContext);
        return;
      case 1:
        _this.setStream(str, callbackContext);
        return;
      default:
        _this.startStream(str, callbackContext);
        return;
    }
  }
}
