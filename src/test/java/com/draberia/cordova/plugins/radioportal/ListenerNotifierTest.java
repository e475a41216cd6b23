/*
 * Checks that WebSocketListenerNotifier and PodcastListenerNotifier each call the listener method
 * that matches their values and pass the same objects through. Each listener appends to the shared
 * calls list, so the final list records both the order of the calls and the exact objects handed
 * on.
 */
package com.draberia.cordova.plugins.radioportal;

import static org.junit.Assert.assertEquals;

import com.draberia.cordova.plugins.radioportal.protocol.server.ConfigurationData;
import com.draberia.cordova.plugins.radioportal.protocol.server.Track;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The notifiers hand their values to the listener method of the same parameters. */
public class ListenerNotifierTest {
    /**
     * JUnit creates a new instance for each test method, so each test starts with an empty list.
     */
    private final List<Object> calls = new ArrayList<>();

    @Test
    public void webSocketListenerNotifierHandsOnTrackAndConfiguration() {
        WebSocketManager.Listener listener = new WebSocketManager.Listener() {
            @Override
            public void onConfiguration(ConfigurationData configuration) {
                calls.add(configuration);
            }

            @Override
            public void onCurrentTrackChange(Track newCurrentTrack) {
                calls.add(newCurrentTrack);
            }
        };
        Track track = new Track();
        ConfigurationData configuration = new ConfigurationData();
        // The track is notified first and the configuration second, and the expected list keeps
        // that order. Track and ConfigurationData are compared by identity here, so a notifier
        // that passed a different object would fail.
        WebSocketListenerNotifier.notifyCurrentTrack(listener, track);
        WebSocketListenerNotifier.notifyConfiguration(listener, configuration);
        assertEquals(List.of(track, configuration), calls);
    }

    @Test
    public void podcastListenerNotifierHandsOnLoadedFailedAndPrepared() {
        PodcastManager.Listener listener = new PodcastManager.Listener() {
            @Override
            public void onPodcastLoaded(int podcastId) {
                calls.add("loaded " + podcastId);
            }

            @Override
            public void onPodcastLoadingFailed(int podcastId) {
                calls.add("failed " + podcastId);
            }

            @Override
            public void onPodcastPrepared(int podcastId, PodcastManager.Episode episode) {
                calls.add("prepared " + podcastId);
                calls.add(episode);
            }
        };
        PodcastManager.Episode episode = new PodcastManager.Episode();
        // The ids 1, 2 and 3 show which method each notifier reached. For example,
        // notifyLoadingFailed with 2 must produce "failed 2" and nothing else.
        PodcastListenerNotifier.notifyLoaded(listener, 1);
        PodcastListenerNotifier.notifyLoadingFailed(listener, 2);
        PodcastListenerNotifier.notifyPrepared(listener, 3, episode);
        assertEquals(List.of("loaded 1", "failed 2", "prepared 3", episode), calls);
    }
}
