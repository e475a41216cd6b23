/*
 * Downloads podcast feeds over HTTP, parses their items into episode lists and caches them per
 * podcast id in a ten-entry LRU cache. setActivePodcast picks or creates the current PodcastData,
 * and maybeStartLoading marks it Preparing and runs LoadPodcastRunnable on a background executor,
 * but only while the network is connected. The loader posts every status change to mainHandler as
 * a runnable that checks the status before applying it: Preparing to Prepared after the first
 * usable item, Prepared to Loaded when parsing ends, or either of these to Failed. prepare must
 * run first because it builds the HTTP client.
 */
package com.draberia.cordova.plugins.radioportal;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.util.Xml;

import com.draberia.cordova.plugins.radioportal.protocol.server.Podcast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;

class PodcastManager implements NetworkUtils.Listener {

    public interface Listener {
        void onPodcastLoaded(int podcastId);
        void onPodcastLoadingFailed(int podcastId);
        void onPodcastPrepared(int podcastId, Episode episode);
    }

    /**
     * Declaration order matters: getEpisode and setActivePodcast compare ordinals, so Prepared and
     * Loaded must stay last, in that order.
     */
    public enum Status {
        Failed,
        Created,
        Preparing,
        Prepared,
        Loaded
    }

    public final class OnFirstEpisodeRunnable extends PodcastRunnable {

        private final Episode episode;

        public OnFirstEpisodeRunnable(PodcastData podcast, Episode episode) {
            super(podcast);

            this.episode = episode;
        }

        @Override
        public void run() {
            // Applies only while Preparing, so a failure or a reset to Created by destroy in the
            // meantime discards it. The one-episode list lets getEpisode find the first episode
            // before the whole feed is parsed.
            if (podcast.status == Status.Preparing) {
                Log.d(TAG, String.format("OnFirstEpisodeRunnable - setting Prepared (id=%d)", podcast.id));
                ArrayList<Episode> episodes = new ArrayList<>();
                episodes.add(episode);

                Map<String, Integer> idToIndex = new HashMap<>(1);
                idToIndex.put(episode.getGuidOrUrl(), 0);

                podcast.episodes = new EpisodesData(episodes, idToIndex);
                podcast.status = Status.Prepared;
                // loadedAt is stamped at preparation, so the one-hour cache timeout in shouldLoad
                // counts from here.
                podcast.loadedAt = SystemClock.elapsedRealtime();

                listener.onPodcastPrepared(podcast.id, episode);
            } else {
                Log.d(TAG, String.format("OnFirstEpisodeRunnable - not Preparing (id=%d)", podcast.id));
            }
        }
    }

    public final class OnLoadingFailedRunnable extends PodcastRunnable {

        public OnLoadingFailedRunnable(PodcastData podcast) {
            super(podcast);
        }

        @Override
        public void run() {
            // A Loaded podcast keeps its episodes on failure, and a Created one, after destroy, is
            // left untouched.
            if (podcast.status == Status.Preparing || podcast.status == Status.Prepared) {
                Log.d(TAG, String.format("OnLoadingFailedRunnable - setting Failed (id=%d)", podcast.id));
                podcast.status = Status.Failed;
                listener.onPodcastLoadingFailed(podcast.id);
            } else {
                Log.d(TAG, String.format("OnLoadingFailedRunnable - skip setting Failed (id=%d)", podcast.id));
            }
        }
    }

    public final class OnLoadingFinishedRunnable extends PodcastRunnable {
        private final EpisodesData episodes;
        public OnLoadingFinishedRunnable(PodcastData podcast, EpisodesData episodes) {
            super(podcast);
            this.episodes = episodes;
        }

        @Override
        public void run() {
            // parse posts OnFirstEpisodeRunnable before this one on the same handler, so a normal
            // run has already moved Preparing to Prepared by the time this executes.
            if (podcast.status == Status.Prepared) {
                Log.d(TAG, String.format("OnEpisodesFinishedRunnable - setting Loaded (id=%d, episodes=%d)",
                        podcast.id, episodes.list.size()));
                podcast.episodes = episodes;
                podcast.status = Status.Loaded;
                listener.onPodcastLoaded(podcast.id);
            } else {
                Log.d(TAG, String.format("OnEpisodesFinishedRunnable - not Prepared (id=%d)", podcast.id));
            }
        }
    }

    public abstract static class PodcastRunnable implements Runnable {
        protected final PodcastData podcast;

        public PodcastRunnable(PodcastData podcast) {
            this.podcast = podcast;
        }
    }

    public static final class PodcastData {

        EpisodesData episodes;
        Status status = Status.Created;
        /**
         * Long.MIN_VALUE makes the timeout test in shouldLoad true until the podcast has been
         * prepared once.
         */
        long loadedAt = Long.MIN_VALUE;

        final int id;
        final String url;

        private PodcastData(int id, String url) {
            this.id = id;
            this.url = url;
        }

        private boolean equals(Podcast podcast) {
            // Needs both the id and the feed URL to match, so a new feed URL under the same id
            // gets fresh state.
            return podcast != null && podcast.id == this.id && this.url.equals(podcast.getFeedUrl());
        }

        private boolean shouldLoad() {
            // Failed and Created always load, Preparing never does, and Prepared or Loaded reload
            // after the timeout. Example: loadedAt 1000 and now 3601001 gives 3601001 - 3600000 =
            // 1001 > 1000, so it reloads.
            return status == Status.Failed || status == Status.Created || (
                    status != Status.Preparing &&
                            (SystemClock.elapsedRealtime() - PODCAST_CACHE_TIMEOUT_MS) > loadedAt
                    );
        }
    }

    public static final class EpisodesData {
        final ArrayList<Episode> list;
        final Map<String, Integer> idToIndex;

        private EpisodesData(
                ArrayList<Episode> list, Map<String, Integer> idToIndex
        ) {
            this.list = list;
            this.idToIndex = idToIndex;
        }
    }

    public static final class Episode {
        String guid;
        String pubDate;
        String title;
        String url;
        public String getGuidOrUrl() {
            // The guid when non-empty, else the enclosure URL; this is the key used in idToIndex.
            return !TextUtils.isEmpty(guid) ? guid : url;
        }
    }

    public class LoadPodcastRunnable extends PodcastRunnable {

        final String userAgent;

        public LoadPodcastRunnable(PodcastData podcast) {
            super(podcast);

            // Captured at construction, so a later setUserAgent call does not change a load that
            // is already queued.
            this.userAgent = PodcastManager.this.userAgent;
        }

        @Override
        public void run() {
            Log.d(TAG, String.format("LoadPodcastRunnable - starting (id=%d, url=%s)", podcast.id, podcast.url));

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(podcast.url);
            requestBuilder.addHeader("User-Agent", userAgent);
            final Request request = requestBuilder.build();
            try {
                try (final Response response = httpClient.newCall(request).execute()) {
                    final ResponseBody body = response.body();
                    final int code = response.code();
                    // A non-2xx code or a missing body is treated like a network error: the thrown
                    // IOException is caught below and reported as a failure.
                    if (!(200 <= code && code < 300) || body == null) {
                        throw new IOException("Unexpected response " + response);
                    }

                    // parse posts its own success or failure runnables and catches its own parse
                    // errors.
                    parse(podcast, body.byteStream());
                    Log.d(TAG, String.format("LoadPodcastRunnable - finished (id=%d, url=%s)", podcast.id, podcast.url));
                }
            } catch (Exception e) {
                // Any exception, including timeouts from the client, is reported as a failure on
                // the main thread.
                mainHandler.post(new OnLoadingFailedRunnable(podcast));
            }
        }
    }

    static final String FEED_ENCLOSURE = "enclosure";
    static final String FEED_GUID = "guid";
    static final String FEED_ITEM = "item";
    static final String FEED_PUB_DATE = "pubDate";
    static final String FEED_TITLE = "title";

    private static final long PODCAST_CACHE_TIMEOUT_MS = 60 * 60 * 1000; // 1 hour.
    private static final long DEFAULT_HTTP_TIMEOUT_MS = 10000;
    private static final String TAG = "PodcastManager";
    private final Listener listener;
    private final NetworkUtils networkUtils;
    private final Handler mainHandler = new Handler();
    /**
     * Holds up to ten podcasts; an evicted entry is no longer found by id, so setActivePodcast
     * builds new state for it.
     */
    private final LruCache<Integer, PodcastData> podcasts = new LruCache<>(10);

    private PodcastData currentPodcast;
    private OkHttpClient httpClient;
    private String userAgent;

    public void destroy() {
        networkUtils.removeListener(this);

        // Reset all podcasts.
        for (final PodcastData podcast : podcasts.snapshot().values()) {
            // Moving every cached podcast back to Created makes any runnable still pending for
            // them skip its update, since each one requires Preparing or Prepared.
            podcast.status = Status.Created;
        }

        currentPodcast = null;
        httpClient.dispatcher().executorService().shutdown();
    }

    public void prepare() {
        // Builds the client with 10-second connect, read and write timeouts; LoadPodcastRunnable
        // uses this client.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.MILLISECONDS;
        builder.connectTimeout(DEFAULT_HTTP_TIMEOUT_MS, unit);
        builder.readTimeout(DEFAULT_HTTP_TIMEOUT_MS, unit);
        builder.writeTimeout(DEFAULT_HTTP_TIMEOUT_MS, unit);
        this.httpClient = builder.build();

        networkUtils.addListener(this);
    }

    public PodcastManager(
            NetworkUtils networkUtils, Listener listener) {
        this.networkUtils = networkUtils;
        this.listener = listener;
    }

    private void maybeStartLoading() {
        // Start loading the current podcast if it failed or has not been loaded yet.
        if (
            currentPodcast != null &&
                (currentPodcast.status == Status.Failed || currentPodcast.status == Status.Created) &&
                networkUtils.getNetworkStatus().isConnected()
        ) {
            // Setting Preparing before submitting means a second call, from a network change for
            // example, cannot start a duplicate load.
            currentPodcast.status = Status.Preparing;
            Utility.executorService.execute(new LoadPodcastRunnable(currentPodcast));
        }
    }

    public Episode getEpisode(int podcastId, String guid) {
        final PodcastData podcast = podcasts.get(podcastId);
        // A Prepared podcast holds only its first episode, so later guids return null until it is
        // Loaded.
        if (podcast == null || podcast.status.ordinal() < Status.Prepared.ordinal())
        {
            return null;
        }

        final EpisodesData episodes = podcast.episodes;
        final Integer episodeIndex = episodes.idToIndex.get(guid);
        return episodeIndex != null ? episodes.list.get(episodeIndex) : null;
    }

    public Episode getNextEpisode(int podcastId, String guid, int direction) {
        final PodcastData podcast = podcasts.get(podcastId);
        if (podcast == null || podcast.status != Status.Loaded)
        {
            return null;
        }

        final int nextIndex;
        final EpisodesData episodes = podcast.episodes;
        final Integer episodeIndex = episodes.idToIndex.get(guid);
        // An unknown guid yields the first episode.
        if (episodeIndex == null) {
            nextIndex = 0;
        } else if (episodes.list.size() == 1) {
            return null; // No other episode when there's only one.
        } else {
            // Java's % keeps the sign of the dividend, so a negative result is shifted up.
            // Example: five episodes, index 0, direction -1 gives -1 % 5 = -1, then -1 + 5 = 4,
            // the last episode.
            int wrappedIndex = (episodeIndex + direction) % episodes.list.size();
            nextIndex = wrappedIndex < 0 ? wrappedIndex + episodes.list.size() : wrappedIndex;
        }
        return episodes.list.get(nextIndex);
    }

    public boolean hasOtherEpisodes(int podcastId, String guid) {
        Episode nextEpisode = getNextEpisode(podcastId, guid, 1);
        // True only for a Loaded podcast whose next episode exists and is keyed differently from
        // guid; guid must be non-null here when an episode is returned.
        return nextEpisode != null && !guid.equals(nextEpisode.getGuidOrUrl());
    }

    @Override
    public void onNetworkChange(NetworkUtils.NetworkStatus networkStatus) {
        // Only reconnections act; losing the network does not cancel a load in progress.
        if (networkStatus.isConnected()) {
            maybeStartLoading();
        }
    }

    /**
     * Runs on the loader thread. Each item element starts a new Episode that collects guid,
     * pubDate, title and the enclosure URL, and the item's end tag decides whether to keep it. The
     * first kept episode is posted right away so playback can begin before the whole feed is read.
     */
    public void parse(PodcastData podcast, InputStream inputStream) {
        final ArrayList<Episode> episodes = new ArrayList<>();
        final Map<String, Integer> idToIndex = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect it from the stream.
            parser.setInput(inputStream, null);

            int eventType = parser.getEventType();
            Episode episode = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        final String startingTag = parser.getName();
                        if (startingTag.equalsIgnoreCase(FEED_ITEM)) {
                            episode = new Episode();
                        } else if (episode != null) {
                            if (startingTag.equalsIgnoreCase(FEED_GUID)) {
                                episode.guid = parser.nextText();
                            } else if (startingTag.equalsIgnoreCase(FEED_PUB_DATE)) {
                                episode.pubDate = parser.nextText();
                            } else if (startingTag.equalsIgnoreCase(FEED_TITLE)) {
                                episode.title = parser.nextText();
                            } else if (startingTag.equalsIgnoreCase(FEED_ENCLOSURE)) {
                                // The episode URL comes from the enclosure's url attribute, not
                                // its text.
                                episode.url = parser.getAttributeValue(null, "url");
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        final String endingTag = parser.getName();
                        if (endingTag.equalsIgnoreCase(FEED_ITEM) && episode != null) {
                            String guid = episode.getGuidOrUrl();
                            // Items with no key, with a key already seen (the first one wins) or
                            // with no enclosure URL are skipped. Example: two items sharing a guid
                            // keep only the first.
                            if (!TextUtils.isEmpty(guid) && !idToIndex.containsKey(guid) && !TextUtils.isEmpty(episode.url)) {
                                episodes.add(episode);
                                idToIndex.put(guid, episodes.size() - 1);
                                if (episodes.size() == 1) {
                                    mainHandler.post(new OnFirstEpisodeRunnable(podcast, episode));
                                }
                            }
                            episode = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // A parse error after the first episode was posted turns the podcast from Prepared to
            // Failed.
            mainHandler.post(new OnLoadingFailedRunnable(podcast));
            return;
        }

        // A feed with no usable item fails; no first-episode runnable was posted, so the status is
        // still Preparing and the failure applies.
        if (episodes.size() == 0) {
            mainHandler.post(new OnLoadingFailedRunnable(podcast));
        } else {
            mainHandler.post(
                    new OnLoadingFinishedRunnable(
                            podcast, new EpisodesData(episodes, idToIndex)));
        }
    }

    /** Sets the podcast that is currently active. */
    public void setActivePodcast(final Podcast podcast) {
        PodcastData newCurrentPodcast;

        // Clearing the current podcast means later network changes start no load.
        if (podcast == null) {
            if (currentPodcast != null) {
                currentPodcast = null;
            }
            return;
        }

        // Re-use the current state if it matches, otherwise the cached or a new one.
        if (currentPodcast != null && currentPodcast.equals(podcast)) {
            Log.d(TAG, String.format(
                    "setActivePodcast - re-using current state (id=%d, feedUrl=%s)",
                    podcast.id, podcast.getFeedUrl()));
            newCurrentPodcast = currentPodcast;
        } else {
            newCurrentPodcast = podcasts.get(podcast.id);
            if (newCurrentPodcast != null && newCurrentPodcast.equals(podcast)) {
                Log.d(TAG, String.format(
                        "setActivePodcast - re-using existing state (id=%d, feedUrl=%s)",
                        podcast.id, podcast.getFeedUrl()));
            } else {
                Log.d(TAG, String.format(
                        "setActivePodcast - initializing new state (id=%d, feedUrl=%s)",
                        podcast.id, podcast.getFeedUrl()));
                newCurrentPodcast = new PodcastData(podcast.id, podcast.getFeedUrl());
                podcasts.put(podcast.id, newCurrentPodcast);
            }
        }
        currentPodcast = newCurrentPodcast;

        // Start loading the podcast data if needed.
        if (newCurrentPodcast.shouldLoad()) {
            Log.d(TAG, String.format(
                    "setActivePodcast - requires loading (id=%d, feedUrl=%s)",
                    podcast.id, podcast.getFeedUrl()));
            // Resetting to Created lets maybeStartLoading, which starts only from Failed or
            // Created, also reload a stale Prepared or Loaded podcast. If offline, the status
            // stays Created until onNetworkChange retries.
            currentPodcast.status = Status.Created;
            maybeStartLoading();
        } else if (newCurrentPodcast.status.ordinal() >= Status.Prepared.ordinal()) {
            listener.onPodcastPrepared(newCurrentPodcast.id,
                    newCurrentPodcast.episodes.list.get(0));
            if (newCurrentPodcast.status == Status.Loaded) {
                Log.d(TAG, String.format("setActivePodcast - already loaded (id=%d, feedUrl=%s)",
                        podcast.id, podcast.getFeedUrl()));
                // Replays the callbacks at once because the cached data is still fresh.
                listener.onPodcastLoaded(newCurrentPodcast.id);
            } else {
                Log.d(TAG, String.format("setActivePodcast - already prepared (id=%d, feedUrl=%s)",
                        podcast.id, podcast.getFeedUrl()));
            }
        }
    }

    /**
     * Returns this for chaining; each LoadPodcastRunnable reads the value when it is created.
     */
    public PodcastManager setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }
}
