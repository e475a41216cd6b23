/*
 * Runs a real PodcastManager against a MockWebServer that serves fixed RSS bodies by path, and
 * records listener events as strings in heard. Each test builds a podcast from JSON with
 * Utility.GSON, then waits on the main looper through CordovaHost.idleUntil until enough events
 * arrive, then queries episodes. The tests cover which items become episodes, how getNextEpisode
 * wraps, failures on empty, malformed and missing feeds, and the hour-long cache tied to the feed
 * URL.
 */
package com.draberia.cordova.plugins.radioportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draberia.cordova.plugins.radioportal.protocol.server.Podcast;

import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feed's parsing, the episode order, and the podcast cache and status rules. */
@RunWith(RobolectricTestRunner.class)
public class PodcastManagerTest {
    private static final String FEED = "<rss><channel><title>Feed</title><guid>channel</guid>"
            + "<item><title>No enclosure</title><guid>a</guid></item>"
            + "<ITEM><TITLE>One</TITLE><GUID>1</GUID><Enclosure url=\"http://h/1.mp3\"/></ITEM>"
            + "<item><title>Same guid</title><guid>1</guid><enclosure url=\"http://h/x.mp3\"/></item>"
            + "<item><title>Two</title><enclosure url=\"http://h/2.mp3\"/></item>"
            + "<item><title>Three</title><guid>3</guid><enclosure url=\"http://h/3.mp3\"/></item>"
            + "</channel></rss>";

    private final MockWebServer server = new MockWebServer();
    /**
     * The listener writes to heard while the test polls it, and a CopyOnWriteArrayList gives each
     * read a consistent snapshot.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private NetworkUtils network;
    private PodcastManager manager;

    @Before
    public void setUp() throws Exception {
        // Answers by exact path. Any other path, such as /missing.xml, gets a 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/feed.xml":
                        return new MockResponse().setBody(FEED);
                    case "/one.xml":
                        return new MockResponse().setBody("<rss><item><guid>only</guid><enclosure url=\"http://h/o.mp3\"/></item></rss>");
                    case "/broken.xml":
                        // One complete item is followed by an undefined entity in an unclosed
                        // item, so parsing fails after the first episode has been read.
                        return new MockResponse().setBody("<rss><item><guid>g</guid><enclosure url=\"http://h/g.mp3\"/></item><item>&broken;");
                    case "/empty.xml":
                        return new MockResponse().setBody("<rss><channel><title>none</title></channel></rss>");
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        // Binds to loopback on port 0 so the system picks a free port. server.url(path) then gives
        // the full address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        network = new NetworkUtils(RuntimeEnvironment.getApplication());
        // NetworkUtils and the manager are both prepared before use and destroyed in reverse order
        // in tearDown.
        network.prepare();
        manager = new PodcastManager(network, new PodcastManager.Listener() {
            @Override
            public void onPodcastLoaded(int podcastId) {
                heard.add("loaded " + podcastId);
            }

            @Override
            public void onPodcastLoadingFailed(int podcastId) {
                heard.add("failed " + podcastId);
            }

            @Override
            public void onPodcastPrepared(int podcastId, PodcastManager.Episode episode) {
                heard.add("prepared " + podcastId + " " + episode.getGuidOrUrl());
            }
        });
        manager.prepare();
        // The first test checks this user agent on the recorded request.
        manager.setUserAgent("Test/1");
    }

    @After
    public void tearDown() throws Exception {
        manager.destroy();
        network.destroy();
        server.shutdown();
    }

    /**
     * Builds the podcast through Gson, as the portal would, because feedUrl is private and has no
     * setter. For example, 5 and "/feed.xml" give {"id":5,"feedUrl":<the server's URL for
     * /feed.xml>}.
     */
    private Podcast podcast(int id, String path) {
        return Utility.GSON.fromJson("{\"id\":" + id + ",\"feedUrl\":\"" + server.url(path) + "\"}", Podcast.class);
    }

    /**
     * Clears heard first, so each assertion sees only this load's events. idleUntil gives up after
     * about 5 s, so a load with too few events fails the assertion instead of hanging.
     */
    private void load(Podcast podcast, int events) throws InterruptedException {
        heard.clear();
        manager.setActivePodcast(podcast);
        CordovaHost.idleUntil(() -> heard.size() >= events);
    }

    @Test
    public void feedItemsNeedAnEnclosureAndADistinctGuidOrUrlAndTheFirstIsPreparedBeforeAllAreLoaded() throws Exception {
        load(podcast(5, "/feed.xml"), 2);
        // The first valid episode is prepared before the loaded event. "a" is absent because it
        // has no enclosure.
        assertEquals(List.of("prepared 5 1", "loaded 5"), heard);
        assertEquals("Two", manager.getEpisode(5, "http://h/2.mp3").title);
        assertNull(manager.getEpisode(5, "a"));
        assertEquals("Test/1", server.takeRequest().getHeader("User-Agent"));
    }

    @Test
    public void nextEpisodeWrapsBothWaysAndAnUnknownGuidStartsAtTheFirst() throws Exception {
        load(podcast(5, "/feed.xml"), 2);
        assertEquals("3", manager.getNextEpisode(5, "1", -1).getGuidOrUrl());
        assertEquals("1", manager.getNextEpisode(5, "3", 1).getGuidOrUrl());
        assertEquals("http://h/2.mp3", manager.getNextEpisode(5, "1", 1).getGuidOrUrl());
        assertEquals("1", manager.getNextEpisode(5, "gone", 1).getGuidOrUrl());
        assertTrue(manager.hasOtherEpisodes(5, "1"));

        load(podcast(6, "/one.xml"), 2);
        // A single-episode podcast has no next episode, so the result is null, not the same
        // episode again.
        assertNull(manager.getNextEpisode(6, "only", 1));
        assertFalse(manager.hasOtherEpisodes(6, "only"));
    }

    @Test
    public void emptyBrokenAndMissingFeedsFail() throws Exception {
        load(podcast(7, "/empty.xml"), 1);
        assertEquals(List.of("failed 7"), heard);
        // The broken feed prepares g before it fails, yet afterwards getEpisode returns null, so a
        // failed load keeps no episodes.
        load(podcast(8, "/broken.xml"), 2);
        assertEquals(List.of("prepared 8 g", "failed 8"), heard);
        assertNull(manager.getEpisode(8, "g"));
        load(podcast(9, "/missing.xml"), 1);
        assertEquals(List.of("failed 9"), heard);
    }

    @Test
    public void aLoadedPodcastIsCachedForAnHourAndAChangedFeedUrlIsLoadedAfresh() throws Exception {
        load(podcast(5, "/feed.xml"), 2);
        // The second load of the same URL comes from the cache: the same two events, and still
        // only one request.
        load(podcast(5, "/feed.xml"), 2);
        assertEquals(List.of("prepared 5 1", "loaded 5"), heard);
        assertEquals(1, server.getRequestCount());

        // Advancing the main looper's clock by 61 minutes passes the hour, so the same URL is
        // fetched again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        load(podcast(5, "/feed.xml"), 2);
        assertEquals(2, server.getRequestCount());

        // A changed feed URL is loaded afresh within the hour, and its episodes replace the
        // earlier ones.
        load(podcast(5, "/one.xml"), 2);
        assertEquals(List.of("prepared 5 only", "loaded 5"), heard);
        assertEquals(3, server.getRequestCount());
    }
}
