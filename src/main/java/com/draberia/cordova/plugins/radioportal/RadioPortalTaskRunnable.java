package com.draberia.cordova.plugins.radioportal;

/**
 * Kind 0 removes the plugin's listener, any other value adds it.
 */
public final class RadioPortalTaskRunnable implements Runnable {
  public final int kind;
  public final RadioPortalPlugin plugin;

  public RadioPortalTaskRunnable(final RadioPortalPlugin plugin, final int i) {
    kind = i;
    this.plugin = plugin;
  }

  @Override
  public final void run() {
    int i = kind;
    RadioPortalPlugin _this = plugin;
    switch (i) {
      case 0:
        _this.removeStreamStateListenerAndStop();
        return;
      default:
        _this.addStreamStateListenerAndStart();
        return;
    }
  }
}
