/*
 * Exercises the service's entry points outside the page. These are portal configuration and
 * playlist data over the web socket set before each test, and podcast feeds. They also include
 * media session transport controls and media button intents, media browser roots and children,
 * audio focus, the becoming-noisy broadcast, and player completion and errors. Checks read stream
 * info and states through the host, or session metadata through a controller. Some steps stop the
 * portal or call private handlers such as onConfiguration by reflection, so the service acts
 * without portal data.
 */
package com.draberia.cordova.plugins.radioportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.os.Process;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.media.session.MediaButtonReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What the service does when the portal, Android, cars and the notification start it. */
@RunWith(RobolectricTestRunner.class)
public class StreamServiceTest extends HostedTest {
    private StreamService service;

    @Before
    public void configure() throws Exception {
        // Each test points the service at the portal's web socket with user agent Test/1 before
        // anything else runs.
        host.exec(PLUGIN, "configure", new JSONArray().put(portal.webSocketUrl()).put("Test/1").put(0).toString());
        service = host.service.get();
    }

    private List<MediaBrowserCompat.MediaItem> children(StreamService service, String parentId) {
        List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        // Collects whatever onLoadChildren passes to the result's d method. When the items come
        // later, the returned list is still empty, which is why loadConfiguration polls.
        service.onLoadChildren(parentId, new androidx.media.a_2.l_2<List<MediaBrowserCompat.MediaItem>>() {
            @Override
            public void d(List<MediaBrowserCompat.MediaItem> items) {
                children.addAll(items);
            }
        });
        return children;
    }

    private List<String> channelTitles(StreamService service) {
        List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : children(service, "__ROOT__")) {
            titles.add(item.getMediaItem().getDescription().getTitle().toString());
        }
        return titles;
    }

    /** Browsing asks the portal for its configuration. */
    private void loadConfiguration() {
        // The first call only sets off the request; the wait then polls until the portal's two
        // channels are listed, for up to 5000 ms.
        children(service, "__ROOT__");
        assertTrue(host.await(() -> channelTitles(service).size() == 2, 5000));
    }

    private void select(String json) {
        // The list goes to setStream as one JSON string inside the argument array.
        host.exec(PLUGIN, "setStream", new JSONArray().put(json).toString());
    }

    private MediaMetadata metadata() {
        return CordovaHost.controller(service).getMetadata();
    }

    @Test
    public void remoteConfigurationGivesChannelsRefreshesItemsAndIsRestoredOnTheNextStart() throws Exception {
        // The selected item refers to channel 2. Once configuration arrives, its title and
        // subtitle are replaced from the portal's data, even though the item says old.
        select("[{\"title\":\"old\",\"url\":\"x\",\"ref\":{\"type\":\"channel\",\"id\":2}}]");
        loadConfiguration();
        assertEquals(List.of("Radio One", "Radio Two"), channelTitles(service));
        assertTrue(host.await(() -> "Radio Two".equals(host.streamInfo().optString("title")), 2000));
        assertEquals("News every hour", host.streamInfo().optString("subtitle"));

        // After the service is destroyed and the portal stopped, a newly built service still lists
        // both channels, so the configuration outlives the restart. host.service is cleared
        // because the test destroyed that service itself.
        host.service.destroy();
        portal.stop();
        StreamService restarted = Robolectric.buildService(StreamService.class).create().get();
        assertEquals(List.of("Radio One", "Radio Two"), channelTitles(restarted));
        restarted.onDestroy();
        host.service = null;
    }

    @Test
    public void playlistUpdateOfTheSelectedChannelSetsTrackAndCoverArt() throws Exception {
        // Starting channel 1 leads to a playlist update whose current track fills currentTrack and
        // the session's title and artist. The cover bitmap arrives later, from /covers/cover.png.
        select("[{\"title\":\"One\",\"url\":\"" + portal.baseUrl() + "/live\",\"ref\":{\"type\":\"channel\",\"id\":1}}]");
        host.exec(PLUGIN, "startStream", "[]");
        assertTrue(host.await(() -> host.streamInfo().has("currentTrack"), 5000));
        assertEquals("Morning Song", host.streamInfo().getJSONObject("currentTrack").getString("title"));
        assertEquals("Morning Song", metadata().getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals("The Band", metadata().getString(MediaMetadata.METADATA_KEY_ARTIST));
        assertTrue(host.await(() -> metadata().getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART) != null, 5000));
        assertEquals(portal.baseUrl() + "/covers/cover.png", metadata().getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI));

        // A track whose coverUrl is blank replaces the title and leaves no album art bitmap.
        service.onCurrentTrackChange(Utility.PROTOCOL_GSON.fromJson("{\"title\":\"Quiet\",\"coverUrl\":\" \"}",
                com.draberia.cordova.plugins.radioportal.protocol.server.Track.class));
        assertEquals("Quiet", metadata().getString(MediaMetadata.METADATA_KEY_TITLE));
        assertNull(metadata().getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART));
    }

    @Test
    public void podcastPlaysItsFirstEpisodeSkipsBetweenEpisodesAndAFailedFeedStops() throws Exception {
        // Configuration must be loaded first so the podcast ref can be resolved. Episodes are then
        // told apart by guid and subtitle as next and previous move between them.
        loadConfiguration();
        select("[{\"ref\":{\"type\":\"podcast\",\"id\":5}}]");
        host.exec(PLUGIN, "startStream", "[]");
        assertTrue(host.awaitState("playing", 5000));
        assertEquals("episode-1", host.streamInfo().getJSONObject("extra").getString("guid"));
        host.exec(PLUGIN, "skipToNext", "[]");
        assertEquals("Episode 2", host.streamInfo().getString("subtitle"));
        host.exec(PLUGIN, "skipToPrevious", "[]");
        assertEquals("Episode 1", host.streamInfo().getString("subtitle"));

        host.exec(PLUGIN, "stopStream", "[]");
        portal.stop();
        // With the portal stopped, onConfiguration receives a podcast 6 whose feed cannot be
        // fetched.
        ReflectionHelpers.callInstanceMethod(service, "onConfiguration", ClassParameter.from(
                com.draberia.cordova.plugins.radioportal.protocol.server.ConfigurationData.class,
                Utility.PROTOCOL_GSON.fromJson("{\"channels\":{},\"podcasts\":{\"6\":{\"feedUrl\":\"" + portal.baseUrl()
                        + "/feeds/podcast.xml\"}},\"sections\":[{\"items\":[{\"type\":\"podcast\",\"id\":6}]}]}",
                        com.draberia.cordova.plugins.radioportal.protocol.server.ConfigurationData.class)));
        select("[{\"ref\":{\"type\":\"podcast\",\"id\":6}}]");
        // The count marks where new states begin, so the first state after it is checked to be
        // loading before the final stopped.
        int before = host.states().size();
        host.exec(PLUGIN, "startStream", "[]");
        assertTrue(host.awaitState("stopped", 5000));
        assertEquals("loading", host.states().get(before).getString("playbackState"));
    }

    private void control(String name, ClassParameter<?>... args) {
        // Passes the name and arguments to CordovaHost.dispatch, then settles with 0 ms so queued
        // main-looper work runs.
        CordovaHost.dispatch(service, name, args);
        host.settle(0);
    }

    @Test
    public void transportControlsAndMediaButtonsReachTheSession() throws Exception {
        loadConfiguration();
        // Media id channel/1 plays Radio One. Pause on that live channel reports stopped, play
        // then reports loading, and a search for two selects Radio Two.
        control("dispatchPlayFromMediaId", ClassParameter.from(String.class, "channel/1"),
                ClassParameter.from(android.os.Bundle.class, null));
        assertTrue(host.awaitState("playing", 5000));
        assertEquals("Radio One", host.streamInfo().getString("title"));
        control("dispatchPause");
        assertEquals("stopped", host.playbackState());
        control("dispatchPlay");
        assertEquals("loading", host.playbackState());
        control("dispatchStop");
        assertEquals("stopped", host.playbackState());
        control("dispatchPlayFromSearch", ClassParameter.from(String.class, "two"),
                ClassParameter.from(android.os.Bundle.class, null));
        assertEquals("Radio Two", host.streamInfo().getString("title"));
        host.settle(100);

        // The saved intent carries a KEYCODE_MEDIA_STOP key event, and handing it to a new
        // MediaButtonReceiver stops playback.
        Intent stop = shadowOf(MediaButtonReceiver.a(service, PlaybackStateCompat.ACTION_STOP)).getSavedIntent();
        assertEquals(KeyEvent.KEYCODE_MEDIA_STOP, ((KeyEvent) stop.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        new MediaButtonReceiver().onReceive(service, stop);
        host.settle(100);
        assertEquals("stopped", host.playbackState());
    }

    @Test
    public void mediaBrowserGivesAllowedCallersTheChannelsAndOthersTheEmptyRoot() {
        loadConfiguration();
        // The app's own package and uid get the full root and an unknown caller gets the empty
        // root. The car package gets the full root only when the package manager maps that uid to
        // it.
        assertEquals("__ROOT__", ReflectionHelpers.getField(service.onGetRoot(service.getPackageName(), Process.myUid(), null), "rootId"));
        assertEquals("__EMPTY_ROOT__", ReflectionHelpers.getField(service.onGetRoot("com.example.other", 12345, null), "rootId"));
        shadowOf(service.getPackageManager()).setPackagesForUid(23456, "com.google.android.projection.gearhead");
        assertEquals("__ROOT__", ReflectionHelpers.getField(
                service.onGetRoot("com.google.android.projection.gearhead", 23456, null), "rootId"));
        assertEquals("__EMPTY_ROOT__", ReflectionHelpers.getField(
                service.onGetRoot("com.google.android.projection.gearhead", 12345, null), "rootId"));

        // The empty root has no children, while the full root lists playable channels with media
        // ids such as channel/1.
        assertTrue(children(service, "__EMPTY_ROOT__").isEmpty());
        List<MediaBrowserCompat.MediaItem> channels = children(service, "__ROOT__");
        assertEquals("channel/1", channels.get(0).getMediaItem().getMediaId());
        assertTrue(channels.get(0).getMediaItem().isPlayable());
    }

    private float playerVolume() {
        Object modeManager = ReflectionHelpers.getField(service, "internalModeManager");
        Object player = ReflectionHelpers.getField(ReflectionHelpers.getField(modeManager, "player"), "player");
        // Gives -1 when no inner player exists; otherwise reads its float field w.
        return player == null ? -1 : ReflectionHelpers.getField(player, "w");
    }

    @Test
    public void audioFocusDucksPausesResumesAndStopsAndBecomingNoisyPauses() throws Exception {
        select("[{\"url\":\"" + portal.baseUrl() + "/audio/long.mp3\"}]");
        host.exec(PLUGIN, "startStream", "[]");
        assertTrue(host.awaitState("playing", 5000));
        // Ducking sets 0.1. A transient loss then pauses and restores 1, and the gain afterwards
        // resumes playing.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, playerVolume(), 0.001f);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        host.settle(0);
        assertEquals("paused", host.playbackState());
        assertEquals(1f, playerVolume(), 0.001f);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.settle(0);
        assertEquals("playing", host.playbackState());

        // The becoming-noisy broadcast pauses. After a full loss, a later gain does not resume,
        // and the state ends stopped.
        service.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        host.settle(50);
        assertEquals("paused", host.playbackState());
        host.exec(PLUGIN, "startStream", "[]");
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.settle(0);
        assertEquals("stopped", host.playbackState());
    }

    @Test
    public void aFinishedItemAdvancesAndAPlayerErrorStops() throws Exception {
        // news.wav finishes and the list advances to the live item, which then plays.
        select("[{\"title\":\"news\",\"url\":\"" + portal.baseUrl() + "/audio/news.wav\"},{\"title\":\"live\",\"url\":\""
                + portal.baseUrl() + "/live\"}]");
        host.exec(PLUGIN, "startStream", "[]");
        assertTrue(host.await(() -> "live".equals(host.streamInfo().optString("title")) && "playing".equals(host.playbackState()), 5000));

        // A missing file is still requested from the portal and reports loading. It then stops on
        // the player error, and the last state has no playbackMeta.
        select("[{\"url\":\"" + portal.baseUrl() + "/audio/missing.mp3\"}]");
        host.exec(PLUGIN, "startStream", "[]");
        assertEquals("loading", host.playbackState());
        assertTrue(host.awaitState("stopped", 5000));
        assertNotNull(request("/audio/missing.mp3"));
        assertFalse(host.states().get(host.states().size() - 1).has("playbackMeta"));
    }
}
