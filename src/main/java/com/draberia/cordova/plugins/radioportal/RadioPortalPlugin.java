/*
 * Bridges JavaScript calls to StreamService by turning each action into an intent that is sent to
 * the service from the UI thread. Actions that need an answer get a fresh request id and the
 * shared resultReceiver. The service replies with that id in the bundle, and the id selects the
 * handler stored in pendingRequests, which resolves the caller's CallbackContext. A separate,
 * long-lived messageChannel callback carries pushed messages such as stream state updates.
 * Activity lifecycle events and the channel's arrival together decide when this plugin is
 * registered with the service as a state listener.
 */
package com.draberia.cordova.plugins.radioportal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.util.SparseArray;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioPortalPlugin extends CordovaPlugin implements StreamService.StreamStateListener {
    private static final String TAG = RadioPortalPlugin.class.getSimpleName();

    /**
     * Set once in onDestroy; from then on execute returns false for every action, so no new work
     * is queued during teardown.
     */
    private final AtomicBoolean isDestroying = new AtomicBoolean(false);
    /**
     * Volatile because execute writes it while lifecycle methods and service callbacks read it,
     * possibly from other threads.
     */
    private volatile CallbackContext messageChannel;
    /**
     * Maps request id to its handler until the service answers. The entry is removed on the first
     * answer, so a second reply with the same id is dropped. A reply arriving after onReset clears
     * the map is ignored.
     */
    private final SparseArray<InternalResultReceiver> pendingRequests = new SparseArray<>();
    /**
     * Absolute wall-clock deadline in milliseconds, or 0 when no timer is set. It is static, so
     * all instances of the plugin share it.
     */
    private static long sleepTimeMs;
    /**
     * True only between an add and the next removal, so maybeRemoveListener undoes only a
     * registration that actually happened.
     */
    private boolean addedListener;
    private boolean isStarted;
    /**
     * Incremented before use, so the first request gets id 1. The lookup falls back to 0 when a
     * reply carries no id.
     */
    private int requestId = 0;

    /**
     * One receiver serves every request. new Handler() binds it to the looper of the thread that
     * constructs the plugin, so onReceiveResult runs on that thread.
     */
    private final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        public void onReceiveResult(int resultCode, Bundle bundle) {
            int requestId = bundle.getInt(StreamService.EXTRA_REQUEST_ID, 0);
            InternalResultReceiver resultReceiver = pendingRequests.get(requestId);
            if (resultReceiver != null) {
                // The entry is removed before dispatch, so each handler runs at most once even if
                // the service answers twice.
                pendingRequests.remove(requestId);
                resultReceiver.onReceiveResult(resultCode, bundle);
            }
        }
    };

    @Override
    public boolean execute(String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException {
        if (this.isDestroying.get()) {
            return false;
        }

        if ("messageChannel".equals(action)) {
            // Kept open for pushes and never resolved here. If onStart has already run,
            // maybeAddListener registers the listener at once.
            this.messageChannel = callbackContext;
            maybeAddListener();
            return true;
        } else if ("configure".equals(action)) {
            final String webSocketUrl;
            // All three arguments are optional. A missing or null value becomes null, and a
            // missing fade-out duration becomes 0. optLong also yields 0 for a null or non-numeric entry.
            if (data.length() >= 1 && !data.isNull(0)) {
                webSocketUrl = data.getString(0);
            } else {
                webSocketUrl = null;
            }

            final String userAgent;
            if (data.length() >= 2 && !data.isNull(1)) {
                userAgent = data.getString(1);
            } else {
                userAgent = null;
            }

            final long fadeOutDurationMs;
            if (data.length() >= 3) {
                fadeOutDurationMs = data.optLong(2);
            } else {
                fadeOutDurationMs = 0;
            }

            runOnMain(() -> {
                Activity activity = cordova.getActivity();

                StreamService.configure(activity, webSocketUrl, userAgent, fadeOutDurationMs);
                callbackContext.success();
            });
            return true;
        } else if ("configureSkipStreamAdsParam".equals(action)) {
            // Indexes 0 and 1 are read directly. org.json's isNull returns true for an index
            // beyond the end, so omitted arguments become null instead of throwing.
            final Long skipDuration;
            if (data.isNull(0)) {
                skipDuration = null;
            } else {
                skipDuration = data.getLong(0);
            }

            final String queryParam;
            if (data.isNull(1)) {
                queryParam = null;
            } else {
                queryParam = data.getString(1);
            }

            runOnMain(() -> {
                Activity activity = cordova.getActivity();

                StreamService.configureSkipStreamAdsParam(activity, skipDuration, queryParam);
                callbackContext.success();
            });
            return true;
        } else if ("setAdditionalMacros".equals(action)) {
            final String json;
            // Exactly one argument is required; calls with none or with several send null.
            if (data.length() != 1 || data.isNull(0)) {
                json = null;
            } else {
                json = data.getString(0);
            }
            runOnMain(() -> setAdditionalMacros(json, callbackContext));
            return true;
        } else if ("setStream".equals(action)) {
            final String json;
            if (data.length() != 1 || data.isNull(0)) {
                json = null;
            } else {
                json = data.getString(0);
            }
            runOnMain(() -> setStream(json, callbackContext));
            return true;
        } else if ("startStream".equals(action)) {
            final String streamInfo;
            if (data.length() != 1 || data.isNull(0)) {
                streamInfo = null;
            } else {
                streamInfo = data.getString(0);
            }
            runOnMain(() -> startStream(streamInfo, callbackContext));
            return true;
        } else if ("pauseStream".equals(action)) {
            runOnMain(() -> pauseStream(callbackContext));
            return true;
        } else if ("stopStream".equals(action)) {
            runOnMain(() -> stopStream(callbackContext));
            return true;
        } else if ("skipToPrevious".equals(action)) {
            runOnMain(() -> skipToPrevious(callbackContext));
            return true;
        } else if ("skipToNext".equals(action)) {
            runOnMain(() -> skipToNext(callbackContext));
            return true;
        } else if ("disableStream".equals(action)) {
            runOnMain(() -> disableStream(callbackContext));
            return true;
        } else if ("setSleepTimer".equals(action)) {
            // A missing or non-numeric argument makes getInt throw a JSONException, which
            // propagates out of execute.
            final int sleepTimeoutSec = data.getInt(0);
            runOnMain(() -> setSleepTimerFromCall(sleepTimeoutSec, callbackContext));
            return true;
        } else if ("unsetSleepTimer".equals(action)) {
            runOnMain(() -> unsetSleepTimerFromCall(callbackContext));
            return true;
        } else if ("getSleepTimer".equals(action)) {
            runOnMain(() -> reportSleepTimer(callbackContext));
            return true;
        } else if ("setMaxAudioBitrate".equals(action)) {
            final Integer maxAudioBitrate;
            if (data.isNull(0)) {
                maxAudioBitrate = null;
            } else {
                maxAudioBitrate = data.getInt(0);
            }
            runOnMain(() -> setMaxAudioBitrateFromCall(maxAudioBitrate, callbackContext));
            return true;
        } else if ("getMaxAudioBitrate".equals(action)) {
            runOnMain(() -> reportMaxAudioBitrate(callbackContext));
            return true;
        } else {
            return false;
        }
    }

    /**
     * The stream info extra is attached only when given. ackSetting resolves success on any reply,
     * whatever its result code.
     */
    void setStream(String streamInfo, CallbackContext callbackContext) {
        Intent intent = StreamService.getIntent(cordova.getActivity(),
                StreamService.ACTION_SET_STREAM);
        if (streamInfo != null) {
            intent.putExtra(StreamService.EXTRA_STREAM_INFO, streamInfo);
        }
        startStreamServiceForResult(intent, (resultCode, resultData) -> ackSetting(callbackContext, resultCode, resultData));
    }

    void startStream(String streamInfo, CallbackContext callbackContext) {
        Intent intent = StreamService.getIntent(cordova.getActivity(),
                StreamService.ACTION_START);
        if (streamInfo != null) {
            intent.putExtra(StreamService.EXTRA_STREAM_INFO, streamInfo);
        }
        startStreamServiceForResult(intent, (resultCode, resultData) -> ackStart(callbackContext, resultCode, resultData));
    }

    void pauseStream(CallbackContext callbackContext) {
        Intent intent = StreamService.getIntent(cordova.getActivity(),
                StreamService.ACTION_PAUSE);
        startStreamServiceForResult(intent, (resultCode, resultData) -> ackPause(callbackContext, resultCode, resultData));
    }

    void stopStream(CallbackContext callbackContext) {
        Intent intent = StreamService.getIntent(cordova.getActivity(),
                StreamService.ACTION_STOP);
        startStreamServiceForResult(intent, (resultCode, resultData) -> ackStop(callbackContext, resultCode, resultData));
    }

    void skipToPrevious(CallbackContext callbackContext) {
        Intent intent = StreamService.getIntent(cordova.getActivity(),
                StreamService.ACTION_SKIP_TO_PREVIOUS);
        // A non-success reply rejects the call with the service's error text.
        startStreamServiceForResult(intent, (resultCode, resultData) -> reportOrError(callbackContext, resultCode, resultData));
    }

    void skipToNext(CallbackContext callbackContext) {
        Intent intent = StreamService.getIntent(cordova.getActivity(),
                StreamService.ACTION_SKIP_TO_NEXT);
        startStreamServiceForResult(intent, (resultCode, resultData) -> report(callbackContext, resultCode, resultData));
    }

    void disableStream(CallbackContext callbackContext) {
        Intent intent = StreamService.getIntent(cordova.getActivity(),
                StreamService.ACTION_DISABLE);
        startStreamServiceForResult(intent, (resultCode, resultData) -> ackDisable(callbackContext, resultCode, resultData));
    }

    /**
     * Resolves success once the intent is handed off, not when the service confirms it.
     */
    private void setSleepTimerFromCall(int sleepTimerDurationSec, CallbackContext callbackContext) {
        setSleepTimer(sleepTimerDurationSec);
        callbackContext.success();
    }

    private void setSleepTimer(int sleepTimerDurationSec) {
        // Clearing first resets both the service timer and sleepTimeMs before the new deadline is
        // stored.
        unsetSleepTimer();

        // 1000L makes the product a long, so large second counts don't overflow int. Example: a
        // 90-second timer sets the deadline to now plus 90000 ms.
        sleepTimeMs = System.currentTimeMillis() + sleepTimerDurationSec * 1000L;
        Intent intent = StreamService.getIntent(cordova.getActivity(),
                StreamService.ACTION_SET_SLEEP_TIMER);
        intent.putExtra(StreamService.EXTRA_TIMESTAMP, sleepTimeMs);
        // Fire-and-forget: no result receiver is attached.
        tryStartService(intent);
    }

    void unsetSleepTimerFromCall(CallbackContext callbackContext) {
        unsetSleepTimer();
        callbackContext.success();
    }

    private void unsetSleepTimer() {
        Intent intent = StreamService.getIntent(cordova.getActivity(),
                StreamService.ACTION_CLEAR_SLEEP_TIMER);
        tryStartService(intent);
        // Reset to 0 even if the service could not be started.
        sleepTimeMs = 0;
    }

    void reportSleepTimer(CallbackContext callbackContext) {
        // Reports remaining whole seconds, with 0 meaning no timer or an expired one.
        PluginResult result = new PluginResult(PluginResult.Status.OK, getSleepTimerDuration());
        callbackContext.sendPluginResult(result);
    }

    void setAdditionalMacros(String json, CallbackContext callbackContext) {
        Activity activity = cordova.getActivity();

        StreamService.setAdditionalMacrosFromJson(activity, json);

        callbackContext.success();
    }

    void setMaxAudioBitrateFromCall(Integer maxBitrate, CallbackContext callbackContext) {
        StreamService.setMaxAudioBitrate(cordova.getActivity(), maxBitrate);
        callbackContext.success();
    }

    void reportMaxAudioBitrate(CallbackContext callbackContext) {
        Integer maxAudioBitrate = StreamService.getMaxAudioBitrate(cordova.getActivity());
        PluginResult result;
        if (maxAudioBitrate == null) {
            // The (String) cast selects the String constructor, so JavaScript receives null when
            // no limit is stored.
            result = new PluginResult(PluginResult.Status.OK, (String) null);
        } else {
            result = new PluginResult(PluginResult.Status.OK, maxAudioBitrate.intValue());
        }
        callbackContext.sendPluginResult(result);
    }

    /**
     * Example: with the deadline 2500 ms away, 2500 / 1000f = 2.5, truncated to 2. A past deadline
     * yields 0, as does an unset timer.
     */
    private int getSleepTimerDuration() {
        if (sleepTimeMs == 0) {
            return 0;
        } else {
            long sleepTimeLeftMs = sleepTimeMs - System.currentTimeMillis();
            int sleepTimeLeftSec = 0;
            if (sleepTimeLeftMs > 0) {
                sleepTimeLeftSec = (int) (sleepTimeLeftMs / 1000f);
            }
            return sleepTimeLeftSec;
        }
    }

    /**
     * Activity.runOnUiThread runs the task at once when already on the UI thread, otherwise it
     * posts the task.
     */
    private void runOnMain(Runnable runnable) {
        Activity activity = cordova.getActivity();
        activity.runOnUiThread(runnable);
    }

    /**
     * Registers for state pushes before sending ACTION_UI_START, then calls tryStartService, which
     * ignores a refused start.
     */
    void addStreamStateListenerAndStart() {
        Activity activity = cordova.getActivity();

        StreamService.addStreamStateListener(this, activity);
        Intent intent = StreamService.getIntent(activity,
                StreamService.ACTION_UI_START);
        tryStartService(intent);
    }

    /**
     * Unregisters first, so no state update reaches the channel after pluginBeforeInactive.
     */
    void removeStreamStateListenerAndStop() {
        StreamService.removeStreamStateListener(this);
        Intent intent = StreamService.getIntent(cordova.getActivity(),
                StreamService.ACTION_UI_STOP);
        tryStartService(intent);
    }

    /**
     * Android throws IllegalStateException when a background app may not start a service. That
     * failure is swallowed, so a request sent through startStreamServiceForResult keeps its
     * handler in pendingRequests until onReset.
     */
    private void tryStartService(Intent intent) {
        try {
            cordova.getActivity().startService(intent);
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * The handler is stored before the intent is sent, so a reply always finds its entry. Each
     * intent carries the shared receiver and its own id.
     */
    private void startStreamServiceForResult(Intent intent, InternalResultReceiver resultReceiver) {
        ++requestId;
        intent.putExtra(StreamService.EXTRA_RESULT_RECEIVER, this.resultReceiver);
        intent.putExtra(StreamService.EXTRA_REQUEST_ID, requestId);
        pendingRequests.put(requestId, resultReceiver);
        tryStartService(intent);
    }

    /**
     * Messages take the form {"action": ..., "data": ...}, with data omitted when null.
     * keepCallback leaves the JavaScript callback usable for later messages. Nothing is sent while
     * no channel is registered.
     */
    private void sendChannelMessage(String action, Object data) {
        if (messageChannel != null) {
            JSONObject result = new JSONObject();
            try {
                result.put("action", action);
                if (data != null) {
                    result.put("data", data);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to create channel message", e);
            }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
            pluginResult.setKeepCallback(true);
            messageChannel.sendPluginResult(pluginResult);
        }
    }

    /**
     * Called from onStart and when the channel arrives, in either order. The listener is added
     * only once both conditions hold.
     */
    private void maybeAddListener() {
        if (isStarted && messageChannel != null) {
            addedListener = true;
            sendChannelMessage("pluginActive", null);
            runOnMain(this::addStreamStateListenerAndStart);
        }
    }

    /**
     * The channel is told it is about to go inactive before the removal is posted to the UI
     * thread.
     */
    private void maybeRemoveListener() {
        if (addedListener) {
            addedListener = false;
            sendChannelMessage("pluginBeforeInactive", null);
            runOnMain(this::removeStreamStateListenerAndStop);
        }
    }

    @Override
    public void pluginInitialize() {
        super.pluginInitialize();
    }

    @Override
    public void onReset() {
        // The channel is cleared first, so the pluginBeforeInactive message in maybeRemoveListener
        // is not delivered on reset.
        messageChannel = null;
        maybeRemoveListener();
        // Handlers still waiting are discarded without resolving their callbacks.
        pendingRequests.clear();
    }

    @Override
    public void onStop() {
        super.onStop();

        isStarted = false;
        maybeRemoveListener();
    }

    @Override
    public void onStart() {
        super.onStart();

        isStarted = true;
        maybeAddListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set before onReset so any execute call racing teardown is refused.
        isDestroying.set(true);
        onReset();
    }

    @Override
    public void onStreamStateUpdate(String streamState) {
        sendChannelMessage("onStreamStateUpdate", streamState);
    }

    /**
     * Per-request handler that the shared receiver calls with the service's result code and reply
     * bundle.
     */
    public interface InternalResultReceiver {
        void onReceiveResult(int resultCode, Bundle bundle);
    }

    // Result code 1 signals success; anything else carries an error message.
    static void reportOrError(CallbackContext callbackContext, int resultCode, Bundle resultData) {
        if (resultCode == StreamService.RESULT_SUCCESS) {
            callbackContext.success();
        } else {
            String errorMessage = resultData.getString(StreamService.EXTRA_ERROR_DATA, null);
            callbackContext.error(errorMessage);
        }
    }

    /**
     * Resolves on RESULT_SUCCESS. Otherwise it rejects with EXTRA_ERROR_DATA, which is null when
     * the bundle lacks it.
     */
    static void report(CallbackContext callbackContext, int resultCode, Bundle resultData) {
        if (resultCode == StreamService.RESULT_SUCCESS) {
            callbackContext.success();
        } else {
            String errorMessage = resultData.getString(StreamService.EXTRA_ERROR_DATA, null);
            callbackContext.error(errorMessage);
        }
    }

    /**
     * This and the other ack methods ignore the result code and bundle and always resolve success
     * once any reply arrives.
     */
    static void ackPause(CallbackContext callbackContext, int resultCode, Bundle resultData) {
        callbackContext.success();
    }

    static void ackStop(CallbackContext callbackContext, int resultCode, Bundle resultData) {
        callbackContext.success();
    }

    static void ackSetting(CallbackContext callbackContext, int resultCode, Bundle resultData) {
        callbackContext.success();
    }

    static void ackStart(CallbackContext callbackContext, int resultCode, Bundle resultData) {
        callbackContext.success();
    }

    static void ackDisable(CallbackContext callbackContext, int resultCode, Bundle resultData) {
        callbackContext.success();
    }
}
