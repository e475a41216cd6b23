/*
 * Dispatches Cordova actions: "setEnabled" passes two booleans to a SetEnabledTask run on the UI
 * thread, "crash" runs a CrashTask on the thread pool, and other actions return false.
 */
package com.draberia.cordova.plugins.firebase;

import crashlytics.CrashTask;
import crashlytics.SetEnabledTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class FirebaseCrashlyticsPlugin extends CordovaPlugin {
    @Override
    public final boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("setEnabled".equals(action)) {
            // Missing or non-boolean arguments make getBoolean throw JSONException, which leaves
            // execute before any task is queued.
            final boolean crashlyticsEnabled = args.getBoolean(0);
            final boolean dataCollectionEnabled = args.getBoolean(1);
            cordova.getActivity().runOnUiThread(new SetEnabledTask(this, crashlyticsEnabled, dataCollectionEnabled));
        } else {
            if("crash".equals(action)){
                cordova.getThreadPool().execute(new CrashTask());
            } else {
                return false;
            }
        }
        return true;
    }
}
