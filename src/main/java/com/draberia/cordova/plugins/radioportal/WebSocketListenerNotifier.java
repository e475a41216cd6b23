/*
 * Static helpers that pass a configuration or a new current track unchanged to a
 * WebSocketManager.Listener, calling it synchronously on the caller's thread with no checks of
 * their own.
 */
package com.draberia.cordova.plugins.radioportal;

import com.draberia.cordova.plugins.radioportal.protocol.server.ConfigurationData;
import com.draberia.cordova.plugins.radioportal.protocol.server.Track;

public final class WebSocketListenerNotifier {
  public static void notifyCurrentTrack(final WebSocketManager.Listener listener, final Track newCurrentTrack) {
    listener.onCurrentTrackChange(newCurrentTrack);
  }

  public static void notifyConfiguration(final WebSocketManager.Listener listener, final ConfigurationData configuration) {
    listener.onConfiguration(configuration);
  }
}
