package com.draberia.cordova.plugins.radioportal;

import org.apache.cordova.CallbackContext;

/**
 * Kind 0 sets additional macros, 1 sets the stream, any other value starts it; json is passed
 * unchanged. The kind comes last in the constructor.
 */
public final class PluginStringCallbackRunnable implements Runnable {
  public final int kind;
  public final CallbackContext callbackContext;
  public final RadioPortalPlugin plugin;
  public final String json;

  public PluginStringCallbackRunnable(final RadioPortalPlugin plugin, final String json, final CallbackContext callbackContext, final int kind) {
    this.kind = kind;
    this.plugin = plugin;
    this.json = json;
    this.callbackContext = callbackContext;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        plugin.setAdditionalMacros(json, callbackContext);
        return;
      case 1:
        plugin.setStream(json, callbackContext);
        return;
      default:
        plugin.startStream(json, callbackContext);
        return;
    }
  }
}
