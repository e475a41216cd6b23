/*
 * Reaches into the running service's internal mode manager and player by reflection to check the
 * rules playback rests on. These cover how the URL handed to the player is built from the skip-ads
 * parameter and the macros, and which lists updateStreamInfo accepts. They also cover how skipping
 * wraps, and how the sleep timer and audio focus change the player's value and the state. Time
 * moves through the main looper's idleFor, so timers run without real waiting.
 */
package com.draberia.cordova.plugins.radioportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The rules that stream playback rests on. */
@RunWith(RobolectricTestRunner.class)
public class StreamRulesTest extends HostedTest {
    private StreamService service;

    @Before
    public void getService() {
        // Taken before each test from the service the host already started.
        service = host.service.get();
    }

    private Object modeManager() {
        return ReflectionHelpers.getField(service, "internalModeManager");
    }

    /** The URL that a start hands to the player. */
    private String startedUrl(String url) {
        // Calls prepareAndStartPlayer directly and reads back the Uri the player was given. It
        // then stops the player, so each call starts from a stopped player.
        ReflectionHelpers.callInstanceMethod(modeManager(), "prepareAndStartPlayer", ClassParameter.from(String.class, url));
        Object player = ReflectionHelpers.getField(modeManager(), "player");
        String started = ReflectionHelpers.<Uri>getField(player, "uri").toString();
        ReflectionHelpers.callInstanceMethod(player, "stop");
        return started;
    }

    private static void advance(long ms) {
        // Runs the main-looper tasks due within ms of Robolectric's clock; the skip window and the
        // sleep timer in these tests run on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void skipAdsParamFollowsTheCheckTimeAndIsNeverAddedTwice() {
        // The window runs from a check time: a start at 0 ms goes out unchanged and one at 59000
        // ms gets the param. An existing query gets &skip=1 added, and a URL that already holds
        // skip=1 is left alone.
        StreamService.configureSkipStreamAdsParam(service, 60000L, "skip=1");
        assertEquals("http://s/a", startedUrl("http://s/a"));
        advance(59000);
        assertEquals("http://s/a?skip=1", startedUrl("http://s/a"));
        assertEquals("http://s/a?b=2&skip=1", startedUrl("http://s/a?b=2"));
        assertEquals("http://s/a?skip=1&b=2", startedUrl("http://s/a?skip=1&b=2"));
        // At 61000 ms the start is outside the window and goes out unchanged. The start right
        // after it gets the param again, so that start set a new check time.
        advance(2000);
        assertEquals("http://s/a", startedUrl("http://s/a"));
        assertEquals("http://s/a?skip=1", startedUrl("http://s/a"));
    }

    @Test
    public void macrosApplyInOrderWithGroupReferencesSkippingBadPatternsAndUnknownOnesAreStripped() {
        // An invalid pattern "(" is skipped. [ID:7] becomes id-7 through group $1, and the third
        // macro then turns that into ID-7, so each macro sees the previous one's output. [X] and
        // [y z] match no macro and are stripped.
        StreamService.setAdditionalMacrosFromJson(service, "[{\"pattern\":\"(\",\"replacement\":\"x\"},"
                + "{\"pattern\":\"\\\\[ID:(\\\\w+)]\",\"replacement\":\"id-$1\"},{\"pattern\":\"id-\",\"replacement\":\"ID-\"}]");
        assertEquals("http://s/a?u=ID-7&v=&w=", startedUrl("http://s/a?u=[ID:7]&v=[X]&w=[y z]"));
        // After unparsable JSON no macro applies any more, so [ID:7] is only stripped.
        StreamService.setAdditionalMacrosFromJson(service, "not json");
        assertEquals("http://s/a?u=", startedUrl("http://s/a?u=[ID:7]"));
    }

    private Object[] parsed(String json) {
        // Invokes updateStreamInfo directly; the array has one entry per accepted item, or is null
        // when the list is rejected.
        return ReflectionHelpers.callInstanceMethod(service, "updateStreamInfo", ClassParameter.from(String.class, json));
    }

    @Test
    public void aStreamListIsRejectedWholeByAnyInvalidItem() {
        // A ref with a type and a nonzero id stands in place of a url. An empty url, id 0, a ref
        // without an id, an empty array, a bare object or null rejects the list.
        assertEquals(2, parsed("[{\"url\":\"http://s/a\"},{\"ref\":{\"type\":\"podcast\",\"id\":5}}]").length);
        assertNull(parsed("[{\"url\":\"http://s/a\"},{\"url\":\"\"}]"));
        assertNull(parsed("[{\"url\":\"http://s/a\"},{\"ref\":{\"type\":\"podcast\",\"id\":0}}]"));
        assertNull(parsed("[{\"ref\":{\"type\":\"podcast\"}}]"));
        assertNull(parsed("[]"));
        assertNull(parsed("{\"url\":\"http://s/a\"}"));
        assertNull(parsed(null));
    }

    @Test
    public void skippingWrapsAroundTheListInBothDirections() throws Exception {
        // All three items point at /live and differ only in title. From a, previous wraps to c,
        // and next from c wraps back to a.
        JSONArray items = new JSONArray();
        for (String title : new String[] {"a", "b", "c"}) {
            items.put(new JSONObject().put("title", title).put("url", portal.baseUrl() + "/live"));
        }
        host.exec(PLUGIN, "setStream", new JSONArray().put(items.toString()).toString());
        host.exec(PLUGIN, "skipToPrevious", "[]");
        assertEquals("c", host.streamInfo().optString("title"));
        host.exec(PLUGIN, "skipToNext", "[]");
        assertEquals("a", host.streamInfo().optString("title"));
    }

    private float volume() {
        // Reads the float field w of the player held inside the mode manager's player.
        Object player = ReflectionHelpers.getField(ReflectionHelpers.getField(modeManager(), "player"), "player");
        return ReflectionHelpers.getField(player, "w");
    }

    private void playLongFile() throws Exception {
        // The third configure value is 1000 here. The wait for playing is not asserted, so tests
        // carry on even if it times out.
        host.exec(PLUGIN, "configure", "[null,null,1000]");
        host.exec(PLUGIN, "setStream", new JSONArray().put("[{\"url\":\"" + portal.baseUrl() + "/audio/long.mp3\"}]").toString());
        host.exec(PLUGIN, "startStream", "[]");
        host.awaitState("playing", 3000);
    }

    @Test
    public void theSleepTimerFadesOutByTheDuckedVolumeAndAFocusLossWhileFadingDoesNotResume() throws Exception {
        playLongFile();
        host.exec(PLUGIN, "setSleepTimer", "[10]");
        // The timer ends at 10000 ms and 500 ms later the value sits near 0.5. Ducking then gives
        // about 0.05, which is 0.5 times the 0.1 duck level seen in StreamServiceTest.
        advance(10000);
        advance(500);
        assertEquals(0.5f, volume(), 0.05f);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.05f, volume(), 0.01f);

        // A transient loss during the fade pauses playback, the following gain does not resume it,
        // and the value is back at 1.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.settle(0);
        assertEquals("paused", host.playbackState());
        assertEquals(1f, volume(), 0.001f);
    }

    @Test
    public void aSleepTimeInThePastFadesOutNowAndThePausedTimerIsDroppedOnceItsTimeHasPassed() throws Exception {
        playLongFile();
        host.exec(PLUGIN, "pauseStream", "[]");
        // A 1 s timer set while paused is dropped once its time passes: after 1200 ms the state is
        // still paused, and a later start keeps playing past 3000 ms.
        host.exec(PLUGIN, "setSleepTimer", "[1]");
        host.settle(1200);
        assertEquals("paused", host.playbackState());
        host.exec(PLUGIN, "startStream", "[]");
        advance(3000);
        assertEquals("playing", host.playbackState());

        // A timer of 0 puts the sleep time in the past, so the fade starts at once. It still
        // reports playing at 500 ms and stopped by 1100 ms.
        host.exec(PLUGIN, "setSleepTimer", "[0]");
        advance(500);
        assertEquals("playing", host.playbackState());
        advance(600);
        assertEquals("stopped", host.playbackState());
    }
}
