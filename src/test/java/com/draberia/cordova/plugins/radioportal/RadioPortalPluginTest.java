/*
 * Drives each plug-in action the page can call through the inherited host. The host sends a JSON
 * argument array and returns the callback id. The tests then check the results, the reported
 * states, the media session, the foreground notification and the requests the portal recorded.
 * Shared helpers select a list of portal paths, start it and wait for playing, or look up the
 * status of one callback. The host, portal and PLUGIN come from HostedTest.
 */
package com.draberia.cordova.plugins.radioportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.media.session.PlaybackState;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The page's actions, through Cordova's PluginManager, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RadioPortalPluginTest extends HostedTest {
    /**
     * Builds one item per path, with the path as title and the portal URL as url. The whole list
     * goes as a single JSON string inside the argument array, so setStream receives ["[{...}]"]
     * rather than a nested array. Returns the callback id, so callers can pass it to status().
     */
    private String setStream(String... paths) throws Exception {
        JSONArray items = new JSONArray();
        for (String path : paths) {
            items.put(new JSONObject().put("title", path).put("url", portal.baseUrl() + path));
        }
        return host.exec(PLUGIN, "setStream", new JSONArray().put(items.toString()).toString());
    }

    /**
     * Selects the list and starts it, and fails the test unless the reported state reaches playing
     * within 5000 ms. Tests that pause, skip or read portal requests depend on this wait having
     * finished.
     */
    private void play(String... paths) throws Exception {
        setStream(paths);
        host.exec(PLUGIN, "startStream", "[]");
        assertTrue(host.awaitState("playing", 5000));
    }

    /**
     * Waits 100 ms so queued results arrive, then scans them in order for the first with this
     * callback id. Its stored ordinal is mapped back through PluginResult.Status.values(). Null
     * means no result came for that id.
     */
    private PluginResult.Status status(String callbackId) {
        host.settle(100);
        for (CordovaHost.Result result : host.results) {
            if (result.callbackId.equals(callbackId)) {
                return PluginResult.Status.values()[result.status];
            }
        }
        return null;
    }

    @Test
    public void messageChannelHearsActiveThenStatesThenBeforeInactive() {
        // The channel is read under the fixed id RadioPortalPlugin1, not an id returned by exec;
        // its first two messages are pluginActive and then a state update.
        List<String> messages = host.messages("RadioPortalPlugin1");
        assertTrue(messages.get(0).contains("\"pluginActive\""));
        assertTrue(messages.get(1).contains("\"onStreamStateUpdate\""));
        // Calling onStop on the plug-in manager is what makes pluginBeforeInactive the last
        // message on the channel.
        host.pluginManager.onStop();
        messages = host.messages("RadioPortalPlugin1");
        assertTrue(messages.get(messages.size() - 1).contains("\"pluginBeforeInactive\""));
    }

    @Test
    public void configureGivesTheRunningServiceItsWebSocketAndUserAgent() throws Exception {
        // Asserting the service first shows configure reaches a service that is already running.
        assertNotNull(host.service);
        // Arguments are [webSocketUrl, userAgent, number]. The User-Agent header is then read from
        // the /ws request the portal recorded after play, so the agent set here must be in effect
        // by then.
        host.exec(PLUGIN, "configure", new JSONArray().put(portal.webSocketUrl()).put("TestAgent/1").put(0).toString());
        play("/live");
        assertEquals("TestAgent/1", request("/ws").getHeader("User-Agent"));
    }

    @Test
    public void skipStreamAdsParamIsAddedToAStartWithinTheSkipDurationAndNullsClearIt() throws Exception {
        // Arguments are [durationMs, param]. The first start goes out unchanged; a restart right
        // after, inside the 60000 ms window, gets ?skipads=1 appended.
        host.exec(PLUGIN, "configureSkipStreamAdsParam", "[60000,\"skipads=1\"]");
        play("/audio/long.mp3");
        assertEquals("/audio/long.mp3", request("/audio").getPath());
        host.exec(PLUGIN, "stopStream", "[]");
        host.exec(PLUGIN, "startStream", "[]");
        assertEquals("/audio/long.mp3?skipads=1", request("/audio").getPath());
        // Both [null,null] and a duration with a null param leave the next start's path without
        // the parameter.
        host.exec(PLUGIN, "configureSkipStreamAdsParam", "[null,null]");
        host.exec(PLUGIN, "stopStream", "[]");
        host.exec(PLUGIN, "startStream", "[]");
        assertEquals("/audio/long.mp3", request("/audio").getPath());
        host.exec(PLUGIN, "configureSkipStreamAdsParam", "[60000,null]");
        host.exec(PLUGIN, "stopStream", "[]");
        host.exec(PLUGIN, "startStream", "[]");
        assertEquals("/audio/long.mp3", request("/audio").getPath());
    }

    @Test
    public void additionalMacrosRewriteTheStreamUrlAndUnknownMacrosAreStripped() throws Exception {
        // The pattern is a regular expression, so its brackets are escaped, and the macro list
        // also travels as one JSON string. [UID] becomes 42, while [AD_ID], which no macro names,
        // is removed and leaves an empty ad= value.
        JSONArray macros = new JSONArray().put(new JSONObject().put("pattern", "\\[UID\\]").put("replacement", "42"));
        host.exec(PLUGIN, "setAdditionalMacros", new JSONArray().put(macros.toString()).toString());
        play("/audio/long.mp3?uid=[UID]&ad=[AD_ID]");
        assertEquals("/audio/long.mp3?uid=42&ad=", request("/audio").getPath());
    }

    @Test
    public void setStreamSelectsAValidListAndNothingForAnInvalidOne() throws Exception {
        // Selecting a valid list makes its first item the stream info but does not start playback,
        // so the state stays stopped.
        assertEquals(PluginResult.Status.OK, status(setStream("/audio/long.mp3", "/live")));
        assertEquals("/audio/long.mp3", host.streamInfo().getString("title"));
        assertEquals("stopped", host.playbackState());
        // An item without a url rejects the whole list, and the earlier selection is dropped, not
        // kept.
        host.exec(PLUGIN, "setStream", new JSONArray().put("[{\"title\":\"no url\"}]").toString());
        assertEquals(null, host.streamInfo());

        // A new process restores the state that was stored: nothing is selected.
        ReflectionHelpers.setStaticField(StreamService.class, "rawStreamState", null);
        // With the static rawStreamState emptied, the state must be read back through the activity
        // rather than from memory.
        List<String> restored = new ArrayList<>();
        StreamService.StreamStateListener listener = restored::add;
        // Adding a listener delivers the current state to it at once; it is removed right away so
        // no later updates land in the list.
        StreamService.addStreamStateListener(listener, host.activity);
        StreamService.removeStreamStateListener(listener);
        assertEquals("{\"playbackState\":\"stopped\"}", restored.get(0));
    }

    @Test
    public void startStreamLoadsThenPlaysWithPlaybackMetaSessionStateAndNotification() throws Exception {
        // /live is first in the list, which is why the notification title below is /live.
        setStream("/live", "/audio/long.mp3");
        host.exec(PLUGIN, "startStream", "[]");
        // Right after startStream the state is loading; playing comes only once the player reports
        // it.
        assertEquals("loading", host.playbackState());
        assertTrue(host.awaitState("playing", 5000));
        // The format details, bitrate and MIME type, come from the latest state report after
        // playing began.
        JSONObject playbackMeta = host.states().get(host.states().size() - 1).getJSONObject("playbackMeta");
        assertEquals(16000, playbackMeta.getInt("bitrate"));
        assertEquals("audio/mpeg", playbackMeta.getString("sampleMimeType"));
        StreamService service = host.service.get();
        assertEquals(PlaybackState.STATE_PLAYING, CordovaHost.controller(service).getPlaybackState().getState());
        // The service runs in the foreground while playing, so Robolectric's shadow holds its last
        // notification; the middle of its three actions reads Pause.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("/live", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(3, notification.actions.length);
        assertEquals("Pause", notification.actions[1].title.toString());
    }

    @Test
    public void pauseStreamPausesAFiniteStreamAndStopsALiveOne() throws Exception {
        // A finite file pauses and resumes from startStream, while the /live item reports stopped
        // on pause.
        play("/audio/long.mp3");
        host.exec(PLUGIN, "pauseStream", "[]");
        assertEquals("paused", host.playbackState());
        host.exec(PLUGIN, "startStream", "[]");
        assertEquals("playing", host.playbackState());
        // play() replaces the selection with the live item and waits for playing again.
        play("/live");
        host.exec(PLUGIN, "pauseStream", "[]");
        assertEquals("stopped", host.playbackState());
    }

    @Test
    public void stopStreamStops() throws Exception {
        play("/live");
        host.exec(PLUGIN, "stopStream", "[]");
        assertEquals("stopped", host.playbackState());
        // Both the reported state and the media session's own playback state must read stopped.
        assertEquals(PlaybackState.STATE_STOPPED, CordovaHost.controller(host.service.get()).getPlaybackState().getState());
    }

    @Test
    public void skipMovesThroughTheListAndFailsWithNothingToSkipTo() throws Exception {
        // With two items, next moves from the file to /live and previous moves back; each call's
        // status is OK.
        play("/audio/long.mp3", "/live");
        assertEquals(PluginResult.Status.OK, status(host.exec(PLUGIN, "skipToNext", "[]")));
        assertEquals("/live", host.streamInfo().getString("title"));
        assertEquals(PluginResult.Status.OK, status(host.exec(PLUGIN, "skipToPrevious", "[]")));
        assertEquals("/audio/long.mp3", host.streamInfo().getString("title"));
        // A one-item list gives nothing to move to, so skipToNext answers with ERROR.
        setStream("/live");
        assertEquals(PluginResult.Status.ERROR, status(host.exec(PLUGIN, "skipToNext", "[]")));
    }

    @Test
    public void disableStreamStopsAndForgetsTheSelection() throws Exception {
        play("/live");
        // Unlike stopStream, which keeps the selection for a later start, disableStream also
        // clears it, so streamInfo becomes null.
        host.exec(PLUGIN, "disableStream", "[]");
        assertEquals("stopped", host.playbackState());
        assertEquals(null, host.streamInfo());
    }

    @Test
    public void sleepTimerCountsDownAndFadesOutThePlayback() throws Exception {
        // The third configure value, 300, is set before playback starts.
        host.exec(PLUGIN, "configure", "[null,null,300]");
        play("/audio/long.mp3");
        host.exec(PLUGIN, "setSleepTimer", "[10]");
        // The remaining time comes back as whole seconds in a message. Either 9 or 10 is accepted,
        // since a second boundary may pass between set and get.
        String seconds = host.messages(host.exec(PLUGIN, "getSleepTimer", "[]")).get(0);
        assertTrue(seconds, seconds.equals("9") || seconds.equals("10"));
        host.exec(PLUGIN, "unsetSleepTimer", "[]");
        // After unsetSleepTimer the getter answers 0.
        assertEquals("0", host.messages(host.exec(PLUGIN, "getSleepTimer", "[]")).get(0));

        // With a 1 s timer, playback still reports playing at 900 ms and must reach stopped within
        // the next 3000 ms.
        host.exec(PLUGIN, "setSleepTimer", "[1]");
        host.settle(900);
        assertEquals("playing", host.playbackState());
        assertTrue(host.awaitState("stopped", 3000));
    }

    @Test
    public void maxAudioBitrateIsStoredAndNullClearsIt() throws Exception {
        host.exec(PLUGIN, "setMaxAudioBitrate", "[96000]");
        // The stored bitrate is echoed back as a string message.
        assertEquals("96000", host.messages(host.exec(PLUGIN, "getMaxAudioBitrate", "[]")).get(0));
        host.exec(PLUGIN, "setMaxAudioBitrate", "[null]");
        // After [null] the getter answers with a null-typed result; both its type and its callback
        // id are checked on the last result.
        String callbackId = host.exec(PLUGIN, "getMaxAudioBitrate", "[]");
        assertEquals(PluginResult.MESSAGE_TYPE_NULL, host.results.get(host.results.size() - 1).messageType);
        assertEquals(callbackId, host.results.get(host.results.size() - 1).callbackId);
    }
}
