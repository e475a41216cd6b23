package com.draberia.cordova.plugins.radioportal;

import android.os.Bundle;

import org.apache.cordova.CallbackContext;

/**
 * Passes result code and data unchanged to one plugin report method chosen by kind 0 to 5; any
 * other kind uses ackDisable, so an unexpected kind still reports rather than failing.
 */
public final class ResultCallbackReceiver implements RadioPortalPlugin.InternalResultReceiver {
  public final int kind;
  public final CallbackContext callbackContext;

  public ResultCallbackReceiver(final int kind, final CallbackContext callbackContext) {
    this.kind = kind;
    this.callbackContext = callbackContext;
  }

  @Override
  public final void onReceiveResult(final int resultCode, final Bundle resultData) {
    switch (kind) {
      case 0:
        RadioPortalPlugin.reportOrError(callbackContext, resultCode, resultData);
        return;
      case 1:
        RadioPortalPlugin.report(callbackContext, resultCode, resultData);
        return;
      case 2:
        RadioPortalPlugin.ackPause(callbackContext, resultCode, resultData);
        return;
      case 3:
        RadioPortalPlugin.ackStop(callbackContext, resultCode, resultData);
        return;
      case 4:
        RadioPortalPlugin.ackSetting(callbackContext, resultCode, resultData);
        return;
      case 5:
        RadioPortalPlugin.ackStart(callbackContext, resultCode, resultData);
        return;
      default:
        RadioPortalPlugin.ackDisable(callbackContext, resultCode, resultData);
        return;
    }
  }
}
