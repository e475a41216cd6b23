/*
 * Runnable that holds untyped arguments for one of two deferred calls. Kind 0 passes a socket
 * listener, a socket and a parsed server message to SocketListener.runOnMessage. Any other kind
 * passes an Integer and a callback context to the plugin's bitrate setter.
 */
package com.draberia.cordova.plugins.radioportal;

import com.draberia.cordova.plugins.radioportal.protocol.server.ServerMessage;

import okhttp3.WebSocket;

import org.apache.cordova.CallbackContext;

public final class WebSocketMessageRunnable implements Runnable {
  public final int kind;
  public final Object obj;
  public final Object obj2;
  public final Object obj3;

  public WebSocketMessageRunnable(final Object obj, final Object obj2, final Object obj3, final int kind) {
    this.kind = kind;
    this.obj = obj;
    this.obj2 = obj2;
    this.obj3 = obj3;
  }

  @Override
  public final void run() {
    // Each obj must have the type cast for its kind, or run throws ClassCastException.
    switch (kind) {
      case 0:
        WebSocketManager.SocketListener.runOnMessage((WebSocketManager.SocketListener) obj, (WebSocket) obj2, (ServerMessage) obj3);
        return;
      default:
        ((RadioPortalPlugin) obj).setMaxAudioBitrateFromCall((Integer) obj2, (CallbackContext) obj3);
        return;
    }
  }
}
