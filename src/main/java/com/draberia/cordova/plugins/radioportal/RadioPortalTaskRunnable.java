/*
 * Runnable that calls removeStreamStateListenerAndStop on the plugin for kind 0 and
 * addStreamStateListenerAndStart for any other kind, negatives included; the kind comes last in
 * the constructor.
 */
package com.draberia.cordova.plugins.radioportal;

public final class RadioPortalTaskRunnable implements Runnable {
  public final int kind;
  public final RadioPortalPlugin plugin;

  public RadioPortalTaskRunnable(final RadioPortalPlugin plugin, final int kind) {
    this.kind = kind;
    this.plugin = plugin;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        plugin.removeStreamStateListenerAndStop();
        return;
      default:
        plugin.addStreamStateListenerAndStart();
        return;
    }
  }
}
