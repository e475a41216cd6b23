/*
 * Plays live channel streams and podcast episodes from a media browser service. Start intents,
 * media session callbacks and listener callbacks from the web socket manager and the podcast
 * manager all drive it. Each request changes the current list of stream info items or the active
 * index, then goes through the current mode manager, whose state combined with playWhenReady gives
 * loading, playing, paused or stopped. Nearly every change ends in updateUI, which republishes
 * session metadata, the playback state with its notification and foreground status, and a JSON
 * stream state for static listeners. Settings, the last stream list and the last configuration
 * live in one preferences file that onCreate restores; the static setters write there and push
 * values into a running instance through static manager references.
 */
package com.draberia.cordova.plugins.radioportal;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.draberia.cordova.plugins.radioportal.protocol.server.Channel;
import com.draberia.cordova.plugins.radioportal.protocol.server.ChannelSectionItem;
import com.draberia.cordova.plugins.radioportal.protocol.server.ConfigurationData;
import com.draberia.cordova.plugins.radioportal.protocol.server.Podcast;
import com.draberia.cordova.plugins.radioportal.protocol.server.PodcastSectionItem;
import com.draberia.cordova.plugins.radioportal.protocol.server.Section;
import com.draberia.cordova.plugins.radioportal.protocol.server.SectionItem;
import com.draberia.cordova.plugins.radioportal.protocol.server.UnknownSectionItem;
import com.draberia.cordova.plugins.radioportal.utils.CarHelper;
import com.draberia.cordova.plugins.radioportal.utils.MediaIDHelper;
import com.draberia.cordova.plugins.radioportal.utils.PackageValidator;
import com.draberia.cordova.plugins.radioportal.utils.WearHelper;

import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The service is also the listener object for the web socket manager, the podcast manager and
 * audio focus, so those callbacks read and change the same fields as the intent and media session
 * paths.
 */
public class StreamService extends androidx.media.a_2 implements WebSocketManager.Listener, PodcastManager.Listener, AudioManager.OnAudioFocusChangeListener {

    /**
     * onStartCommand matches these actions by exact string comparison; getIntent pairs one of them
     * with an explicit component for this service.
     */
    public static final String ACTION_SET_STREAM = "com.draberia.cordova.plugins.radioportal.StreamService.SET_STREAM";
    public static final String ACTION_START = "com.draberia.cordova.plugins.radioportal.StreamService.START";
    public static final String ACTION_PAUSE = "com.draberia.cordova.plugins.radioportal.StreamService.PAUSE";
    public static final String ACTION_STOP = "com.draberia.cordova.plugins.radioportal.StreamService.STOP";
    public static final String ACTION_DISABLE = "com.draberia.cordova.plugins.radioportal.StreamService.DISABLE";
    public static final String ACTION_SKIP_TO_PREVIOUS = "com.draberia.cordova.plugins.radioportal.StreamService.SKIP_TO_PREVIOUS";
    public static final String ACTION_SKIP_TO_NEXT = "com.draberia.cordova.plugins.radioportal.StreamService.SKIP_TO_NEXT";
    public static final String ACTION_UI_START = "com.draberia.cordova.plugins.radioportal.StreamService.UI_START";
    public static final String ACTION_UI_STOP = "com.draberia.cordova.plugins.radioportal.StreamService.UI_STOP";
    public static final String ACTION_SET_SLEEP_TIMER = "com.draberia.cordova.plugins.radioportal.StreamService.SET_SLEEP_TIMER";
    public static final String ACTION_CLEAR_SLEEP_TIMER = "com.draberia.cordova.plugins.radioportal.StreamService.CLEAR_SLEEP_TIMER";

    /**
     * EXTRA_TIMESTAMP is a wall-clock time in milliseconds for the sleep timer, EXTRA_STREAM_INFO
     * a JSON array of stream info items, and EXTRA_RESULT_RECEIVER an optional ResultReceiver that
     * gets the outcome with EXTRA_REQUEST_ID copied back.
     */
    public static final String EXTRA_TIMESTAMP = "timestamp";
    public static final String EXTRA_STREAM_INFO = "streamInfo";
    public static final String EXTRA_REQUEST_ID = "requestId";
    public static final String EXTRA_ERROR_DATA = "errorData";
    public static final String EXTRA_RESULT_RECEIVER = "resultReceiver";

    /**
     * Codes sent to the caller's ResultReceiver; in this class only the two skip actions can
     * report RESULT_ERROR, and every other action that sends a result sends RESULT_SUCCESS.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_ERROR = 2;

    /**
     * First segment of browsable media IDs: getChannelMediaItems builds IDs from it plus the
     * channel id, and onPlayFromMediaId only starts IDs whose first part equals it.
     */
    public static final String MEDIA_ID_CHANNEL = "channel";

    private static final String TAG = StreamService.class.getSimpleName();
    /**
     * Name of the single private preferences file shared by the static setters, initStreamState
     * and the running service.
     */
    private static final String PREFS_KEY = "StreamService";

    private static final String PREF_WEB_SOCKET_URL = "webSocketUrl";
    private static final String PREF_USER_AGENT = "userAgent";
    /**
     * Legacy key holding one stream info object; maybeUpgradeLegacyStreamInfo moves it into the
     * items and index pair and deletes it.
     */
    private static final String PREF_LAST_STREAM_INFO = "streamInfo";
    private static final String PREF_LAST_STREAM_INFO_ITEMS = "streamInfoItems";
    private static final String PREF_LAST_STREAM_INFO_INDEX = "streamInfoIndex";
    private static final String PREF_FADE_OUT_DURATION_MS = "fadeOutDurationMs";
    private static final String PREF_MAX_AUDIO_BITRATE = "maxAudioBitrate";
    private static final String PREF_ADDITIONAL_MACROS = "additionalMacros";
    private static final String PREF_LAST_CONFIGURATION_DATA = "lastConfigurationData";
    /**
     * The two skip-ads keys are written and removed together, so onCreate tests only the duration
     * key before reading both.
     */
    private static final String PREF_SKIP_STREAM_ADS_SKIP_DURATION = "skipStreamAdsSkipDuration";
    private static final String PREF_SKIP_STREAM_ADS_QUERY_PARAM = "skipStreamAdsQueryParam";

    /**
     * One id is used for startForeground and every notify call, so each update replaces the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_CHANNEL_ID = "com.draberia.ngr.channel";

    /**
     * Values of ModeManager.state. PLAYING means the player is prepared; whether sound runs is
     * told by playWhenReady, so PLAYING with playWhenReady false is reported as paused.
     */
    private static final int PLAYER_STATE_STOPPED = 1;
    private static final int PLAYER_STATE_LOADING = 2;
    private static final int PLAYER_STATE_PLAYING = 3;

    /**
     * One hour in milliseconds; onLoadChildren asks the web socket manager for fresh configuration
     * when the last one arrived longer ago than this.
     */
    private static final long UPDATE_CONFIGURATION_INTERVAL = 60 * 60 * 1000L;

    /**
     * Covers are resized to this width with height 0, which Picasso treats as keeping the aspect
     * ratio.
     */
    private static final int MAX_COVER_WIDTH = 800;

    /**
     * Static handles to the running instance's managers so static setters like configure and
     * setMaxAudioBitrate can reach them; onDestroy sets the podcast and web socket handles back to
     * null.
     */
    private static PodcastManager currentPodcastManager;
    private static WebSocketManager currentWebSocketManager;
    private static ModeManager currentModeManager;

    /**
     * Compiled URL rewrite rules used in list order by replaceUrlMacros; onCreate rebuilds them
     * from preferences and setAdditionalMacrosFromJson replaces them.
     */
    private static LinkedList<MacroPattern> additionalMacros;

    /**
     * Parsed from and written to JSON with Utility.GSON, both for the persisted item list and for
     * the stream state sent to listeners. A channel item is filled from Channel data; a podcast
     * item gets url, subtitle and extra from the chosen episode, so its url can be null until an
     * episode is prepared.
     */
    public static class StreamInfo {
        static final String EXTRA_PODCAST_EPISODE_PUB_DATE = "pubDate";
        static final String EXTRA_PODCAST_EPISODE_GUID = "guid";

        String title;
        String subtitle;
        String url;
        String coverUrl;

        Track currentTrack;
        Ref ref;

        /** Extra data of the channel or podcast. */
        Map<String, Object> extData;

        /** Extra data of the stream info item, e.g. episode guid and pubDate */
        Map<String, Object> extra;

        /**
         * An item without ref counts as not a podcast, and is then handled like a channel entry by
         * the skip and playlist logic.
         */
        public boolean isPodcast() {
            return ref != null && Ref.TYPE_PODCAST.equals(ref.type);
        }

        /**
         * Identifies the episode for PodcastManager lookups: a non-empty guid from extra,
         * otherwise the url, which itself may be null before an episode is chosen.
         */
        public String getPodcastEpisodeGuidOrUrl() {
            if (extra == null) {
                return this.url;
            }

            final String guid = (String) extra.get(EXTRA_PODCAST_EPISODE_GUID);
            if (TextUtils.isEmpty(guid)) {
                return this.url;
            }

            return guid;
        }

        /**
         * Links an item back to a channel or podcast of the current configuration by id, so
         * maybeUpdateCurrentStreamInfoItems can refresh it when new configuration arrives.
         */
        public static class Ref {
            static final String TYPE_CHANNEL = "channel";
            static final String TYPE_PODCAST = "podcast";

            String type;
            Integer id;
        }

        /**
         * Now-playing data from the web socket; when present, its title and artist replace the
         * item's title and subtitle in the metadata, and a non-null coverUrl is preferred as
         * artwork.
         */
        public static class Track {
            String title;
            String artist;
            String coverUrl;
        }
    }

    /**
     * Snapshot serialized for stream state listeners; playbackState is one of loading, playing,
     * paused or stopped, and playbackMeta is the map the player last reported.
     */
    public static class StreamState {
        StreamInfo streamInfo;
        String playbackState;
        Map<String, Object> playbackMeta;

        private StreamState() {}
    }

    /**
     * One rule as read from the additional macros JSON: a regular expression and its Matcher
     * replacement string, in which $ and backslash have special meaning.
     */
    public static final class AdditionalMacro {
        final String pattern;
        final String replacement;

        public AdditionalMacro(String pattern, String replacement) {
            this.pattern = pattern;
            this.replacement = replacement;
        }
    }

    /**
     * Compiled form of an AdditionalMacro, built by prepareAdditionalMacrosFromJson.
     */
    public static class MacroPattern {
        final Pattern pattern;
        final String replacement;

        public MacroPattern(Pattern pattern, String replacement) {
            this.pattern = pattern;
            this.replacement = replacement;
        }
    }

    /**
     * Receives the serialized StreamState once on registration and again after each change that
     * alters the JSON.
     */
    public interface StreamStateListener {
        void onStreamStateUpdate(String rawContent);
    }

    /**
     * The service's view of audio focus. requestFocus treats Focused and NoFocusCanDuck as already
     * holding focus, and only NoFocusCanDuck lowers baseVolume.
     */
    public enum AudioFocus {
        NoFocusNoDuck, NoFocusTransient, NoFocusCanDuck, Focused;
    }

    /**
     * Picasso callback for one cover URL. The service keeps it in coverTarget while the load runs,
     * which also holds a reference to it, and maybeUpdateCover compares its url to avoid
     * restarting the same load.
     */
    public class CoverTarget implements Target {
        final String url;

        public CoverTarget(String url) {
            this.url = url;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) { }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.d(TAG, "CoverTarget - onBitmapLoaded()");
            // coverUrl is set only on success, so maybeUpdateCover compares new candidates against
            // the last cover that actually loaded.
            coverUrl = url;
            coverBitmap = bitmap;
            coverTarget = null;
            // The bitmap goes into the shared metadata builder and the session metadata is
            // published again; updatePlaybackState follows so a visible notification is rebuilt
            // with the new large icon.
            mediaMetadataBuilder.a(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
            mediaSession.d(new MediaMetadataCompat(mediaMetadataBuilder.a));
            updatePlaybackState();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            Log.w(TAG, "CoverTarget - onBitmapFailed()", e);
            // coverUrl and coverBitmap stay null after a failure, so a later updateMediaMetadata
            // with the same URL starts the load again.
            coverTarget = null;
        }
    }

    /**
     * Static so registrations outlive the service; being a HashSet, adding the same listener twice
     * has no effect and call order is unspecified.
     */
    private static final Set<StreamStateListener> STREAM_STATE_LISTENERS = new HashSet<>();

    /**
     * Read by maybeStopPlayerWithFadeOut; zero or a negative value disables fading and stops at
     * once.
     */
    private static long fadeOutDurationMs = 0L;

    private static String skipStreamAdsQueryParam;
    /**
     * Set together with skipStreamAdsQueryParam; while null, prepareAndStartPlayer leaves URLs
     * untouched.
     */
    private static Long skipStreamAdsSkipDuration;
    /**
     * Last JSON sent to listeners, kept per process; initStreamState fills it once and
     * triggerStreamStateUpdate compares against it to drop repeats.
     */
    private static String rawStreamState;

    /**
     * SimpleDateFormat keeps state while parsing and formatting, and these instances are shared
     * across calls; in this class only updateMediaMetadata uses them. The first reads RSS pubDate
     * strings with English day and month names, the second prints day.month.year without leading
     * zeros.
     */
    private static final DateFormat rssPubDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
    private static final DateFormat outputDateFormat = new SimpleDateFormat("d.M.yyyy", Locale.ENGLISH);

    /**
     * Created in the constructor, so it posts to the looper of the thread that constructs the
     * service; it carries the sleep timer and deferred updateWebSocket calls.
     */
    private final Handler mainHandler;

    private NetworkUtils networkUtils;
    private WebSocketManager webSocketManager;
    private PodcastManager podcastManager;
    private InternalModeManager internalModeManager;

    /**
     * Last meta map reported by the player, copied into each stream state snapshot.
     */
    private Map<String, Object> currentPlaybackMeta;

    private NotificationManager notificationManager;

    /**
     * Set when a notification is posted for a playing state or a media button; the paused and
     * stopped branches of updatePlaybackState only touch the notification while it is set, and the
     * stopped branch clears it when the notification is removed.
     */
    private boolean isNotificationActive;

    /**
     * Reused across updates, so a key keeps its value until overwritten; updateMediaMetadata
     * rewrites title, artist, art URI and art on each call.
     */
    private MediaMetadataCompat.b_2 mediaMetadataBuilder;

    private MediaSessionCompat mediaSession;

    // Stream info items of the current stream and the active index
    private StreamInfo[] currentStreamInfoItems;
    /**
     * Must stay within currentStreamInfoItems, because getCurrentStreamInfo indexes the array
     * directly; onCreate, updateActiveMode and the skip path assign it.
     */
    private int currentStreamInfoIndex;

    /**
     * Built by updateChannels in section order, so iteration order sets the media browser list and
     * the channel startAnyPlayer picks. Both maps stay null until configuration data is known.
     */
    private LinkedHashMap<Integer, Channel> currentChannels;
    private LinkedHashMap<Integer, Podcast> currentPodcasts;

    private SharedPreferences sharedPrefs;
    private AudioManager audioManager;

    /**
     * Set by explicit stops, the end of a fade-out and task removal, cleared when playback starts
     * or skips; in the stopped state it decides whether the notification is removed.
     */
    private boolean stoppedByUser;
    /**
     * Written only by the UI start and stop actions in onStartCommand.
     */
    private boolean uiActive;

    // Time of the last remote configuration update
    private long lastRemoteConfigurationUpdate = Long.MIN_VALUE;

    // Whether playback is requested (false while paused)
    private boolean playWhenReady;

    /**
     * coverUrl and coverBitmap describe the last cover that loaded; coverTarget is the load still
     * running, if any.
     */
    private String coverUrl;
    private Bitmap coverBitmap;
    private CoverTarget coverTarget;

    /**
     * Keeps registerReceiver and unregisterReceiver paired across the many playback state updates
     * that call them.
     */
    private boolean registeredBecomingNoisyReceiver;

    // Current audio focus state
    private AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;

    /**
     * Built in onCreate from an XML resource looked up by name; onGetRoot asks it whether a
     * browsing client may see the channel list.
     */
    private PackageValidator packageValidator;

    /**
     * Wall-clock target in milliseconds from System.currentTimeMillis, or 0 when no sleep timer is
     * set.
     */
    private long sleepTimeMs = 0L;

    /**
     * Non-null only while a fade-out runs; onAudioFocusChange checks it so a transient focus loss
     * during a fade does not lead to a resume.
     */
    private FadeOutTimer fadeOutTimer = null;

    /**
     * elapsedRealtime of the last start that did not add the skip-ads parameter; Long.MIN_VALUE
     * makes the first start take that path.
     */
    private long lastSkipStreamCheck = Long.MIN_VALUE;

    // Volume depending on the audio focus (lowered while ducking)
    private float baseVolume = 1F;
    // The currently requested volume, set by a FadeOutTimer
    // Needs to be multiplied with baseVolume to compute the actual player volume
    private float requestedVolume = 1F;

    /**
     * Set when a transient focus loss pauses an active stream, consumed by the next focus gain,
     * and cleared by every stop.
     */
    private boolean resumeOnFocusGain = false;

    public StreamService() {
        super();
        this.mainHandler = new Handler();
    }

    private static ComponentName getComponentName(Context ctx) {
        return new ComponentName(ctx, StreamService.class);
    }

    /**
     * The explicit component makes the intent reach this service whatever the action string is.
     */
    public static Intent getIntent(Context ctx, String action) {
        Intent i = new Intent(action);
        i.setComponent(getComponentName(ctx));
        return i;
    }

    /**
     * Request code 0 is shared by every action; the pending intents stay distinct because their
     * actions differ.
     */
    public static PendingIntent getPendingIntentWithAction(Context ctx, String action) {
        return PendingIntent.getService(ctx, 0, getIntent(ctx, action), PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getPendingIntentWithAction(String action) {
        return getPendingIntentWithAction(getApplicationContext(), action);
    }

    /**
     * Gives listeners a state before the service runs: a stopped snapshot of the persisted current
     * item, built once per process; once rawStreamState is set, later calls return at once.
     */
    private static void initStreamState(Context ctx) {
        if (rawStreamState != null) return;

        StreamState streamState = new StreamState();
        streamState.playbackState = "stopped";

        SharedPreferences sharedPrefs = ctx.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);

        // Check for old preferences keys
        maybeUpgradeLegacyStreamInfo(sharedPrefs);

        // Reads the same items and index pair that onCreate restores, so a listener sees the
        // stream the service would resume. Example: a stored list of three items with index 1 puts
        // the second item into the snapshot.
        String streamInfoItemsRawContent = sharedPrefs.getString(PREF_LAST_STREAM_INFO_ITEMS, null);
        if (streamInfoItemsRawContent != null) {
            int streamInfoIndex = sharedPrefs.getInt(PREF_LAST_STREAM_INFO_INDEX, 0);
            try {
                StreamInfo streamInfo = Utility.GSON.fromJson(streamInfoItemsRawContent, StreamInfo[].class)[streamInfoIndex];
                streamState.streamInfo = streamInfo;
            } catch (JsonSyntaxException ignored) {
                // Ignored
            }
        }
        rawStreamState = Utility.GSON.toJson(streamState);
    }

    /**
     * The listener gets the current JSON immediately, so it needs no separate initial query.
     */
    public static void addStreamStateListener(StreamStateListener listener, Context ctx) {
        initStreamState(ctx);
        STREAM_STATE_LISTENERS.add(listener);
        listener.onStreamStateUpdate(rawStreamState);
    }

    public static void removeStreamStateListener(StreamStateListener listener) {
        STREAM_STATE_LISTENERS.remove(listener);
    }

    /**
     * Persists the values for a later onCreate and pushes user agent and URL into a running web
     * socket manager; the podcast manager takes only the user agent, and the new fade duration
     * applies to the next fade-out.
     */
    public static void configure(Context ctx, String webSocketUrl, String userAgent, long fadeOutDurationMs) {
        ctx.getSharedPreferences(PREFS_KEY, MODE_PRIVATE).edit()
                .putString(PREF_WEB_SOCKET_URL, webSocketUrl)
                .putString(PREF_USER_AGENT, userAgent)
                .putLong(PREF_FADE_OUT_DURATION_MS, fadeOutDurationMs)
                .apply();
        StreamService.fadeOutDurationMs = fadeOutDurationMs;

        // Dynamically update
        if (currentWebSocketManager != null) {
            currentWebSocketManager.setUserAgent(userAgent).setWebSocketUrl(webSocketUrl);
        }
        if (currentPodcastManager != null) {
            currentPodcastManager.setUserAgent(userAgent);
        }
    }

    /**
     * A null bitrate means no limit: the key is removed, and a running mode manager gets
     * Integer.MAX_VALUE, the same default onCreate uses.
     */
    public static void setMaxAudioBitrate(Context ctx, Integer maxAudioBitrate) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_KEY, MODE_PRIVATE).edit();
        if (maxAudioBitrate == null) {
            editor.remove(PREF_MAX_AUDIO_BITRATE);
        } else {
            editor.putInt(PREF_MAX_AUDIO_BITRATE, maxAudioBitrate);
        }

        editor.apply();

        // The stored value is applied in onCreate() if the service is not running yet
        if (currentModeManager != null) {
            currentModeManager.setMaxAudioBitrate(maxAudioBitrate != null ? maxAudioBitrate : Integer.MAX_VALUE);
        }
    }

    /**
     * Maps the sentinel back: a missing key or Integer.MAX_VALUE gives null, while a stored value
     * such as 128000 is returned unchanged.
     */
    public static Integer getMaxAudioBitrate(Context ctx) {
        int maxAudioBitrate = ctx.getSharedPreferences(PREFS_KEY, MODE_PRIVATE)
                .getInt(PREF_MAX_AUDIO_BITRATE, Integer.MAX_VALUE);
        return maxAudioBitrate != Integer.MAX_VALUE ? maxAudioBitrate : null;
    }

    public static void configureSkipStreamAdsParam(Context ctx, Long skipDuration, String queryParam) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_KEY, MODE_PRIVATE).edit();
        // The stored pair, and the one in memory, is cleared when either value is null.
        if (skipDuration == null || queryParam == null) {
            editor
                    .remove(PREF_SKIP_STREAM_ADS_SKIP_DURATION)
                    .remove(PREF_SKIP_STREAM_ADS_QUERY_PARAM);
        } else {
            editor
                    .putLong(PREF_SKIP_STREAM_ADS_SKIP_DURATION, skipDuration)
                    .putString(PREF_SKIP_STREAM_ADS_QUERY_PARAM, queryParam);
        }
        editor.apply();
        // The duration is kept only together with a query parameter; a null duration with a
        // non-null parameter still leaves the duration null, which is the field
        // prepareAndStartPlayer checks.
        skipStreamAdsSkipDuration = queryParam != null ? skipDuration : null;
        skipStreamAdsQueryParam = queryParam;
    }

    /**
     * Stores the raw JSON and compiles it at once; rules that fail to compile are dropped with a
     * log, and JSON that does not parse yields an empty rule list.
     */
    public static void setAdditionalMacrosFromJson(Context ctx, String json) {
        ctx.getSharedPreferences(PREFS_KEY, MODE_PRIVATE).edit()
                .putString(PREF_ADDITIONAL_MACROS, json)
                .apply();
        additionalMacros = prepareAdditionalMacrosFromJson(json);
    }

    /**
     * Creates the low-importance channel only when it does not exist yet; createNotification calls
     * this on Android 8.0 and later, where each notification needs a channel.
     */
    private void createNotificationChannel() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Wiedergabe", NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Must run before the mode manager activates or any UI update, as both use mediaSession and
     * mediaMetadataBuilder; onCreate calls it just before currentModeManager.activate().
     */
    private void setupMediaSession() {
        mediaSession = new MediaSessionCompat(this, TAG);

        // Route media button events to the MediaButtonReceiver
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MediaButtonReceiver.class);
        PendingIntent mediaButtonReceiverIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
        mediaSession.a.a.setMediaButtonReceiver(mediaButtonReceiverIntent);

        mediaMetadataBuilder = new MediaMetadataCompat.b_2();

        // Set the session's token so that client activities can communicate with it.
        setSessionToken(mediaSession.a.b);
    }

    /**
     * Builds the notification from the metadata on the session at that moment, so the notification
     * text and icon match only if updateMediaMetadata ran before updatePlaybackState, which
     * updateUI keeps.
     */
    private Notification createNotification() {
        // 1. Get a media controller for the media session
        MediaControllerCompat mediaController = mediaSession.b;

        // 2. Create a builder for the notification, using the notification
        // compatibility library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        // 3. Allow the current mode to update the notification
        final LinkedList<Integer> compactViewActions = new LinkedList<>();
        currentModeManager.updateNotificationBuilder(builder, compactViewActions);

        // 4. Stop playback when the notification is dismissed
        PendingIntent intent = MediaButtonReceiver.a(this, PlaybackStateCompat.ACTION_STOP);
        builder.setDeleteIntent(intent);

        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // 5. Only alert once
        builder.setOnlyAlertOnce(true);

        // 6. Attach icon
        builder.setSmallIcon(getResources().getIdentifier("ic_notification_icon", "drawable", getPackageName()));

        // 7. Attach a media style to the notification
        m0.b_2 mediaStyle = new m0.b_2();

        mediaStyle.c = mediaSession.a.b;
        mediaStyle.b = Utility.toIntArray(compactViewActions);

        MediaButtonReceiver.a(this, PlaybackStateCompat.ACTION_STOP);
        builder.setStyle(mediaStyle);

        // - Intent to start the activity
        Intent appIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (appIntent != null) {
            int flags =  PendingIntent.FLAG_UPDATE_CURRENT;
            if (PendingIntent.FLAG_IMMUTABLE != 0) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }

            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                    1337, appIntent, flags);
            builder.setContentIntent(contentIntent);
        }

        // - Other settings
        MediaMetadata platformMetadata = mediaController.a.a.getMetadata();
        MediaMetadataCompat metadata = platformMetadata != null ?
                MediaMetadataCompat.a(platformMetadata) : null;
        if (metadata != null) {
            MediaDescriptionCompat description = metadata.i;
            if (description == null) {
                // Build the description from the metadata bundle
                Bundle bundle = metadata.g;
                CharSequence rawMediaId = bundle.getCharSequence("android.media.metadata.MEDIA_ID");
                String mediaId = rawMediaId != null ? rawMediaId.toString() : null;

                // Three slots, used as title, subtitle and description of the built description.
                CharSequence[] texts = new CharSequence[3];
                CharSequence displayTitle = bundle.getCharSequence("android.media.metadata.DISPLAY_TITLE");
                if (TextUtils.isEmpty(displayTitle)) {
                    // Take the first non-empty texts in the preferred order
                    int textIndex = 0;
                    int keyIndex = 0;
                    // Stops once three texts are found or the keys run out; empty values are
                    // skipped, so with only two non-empty keys texts[2] stays null.
                    while (textIndex < texts.length && keyIndex < MediaMetadataCompat.k.length) {
                        CharSequence text = bundle.getCharSequence(MediaMetadataCompat.k[keyIndex++]);
                        if (!TextUtils.isEmpty(text)) {
                            texts[textIndex++] = text;
                        }
                    }
                } else {
                    texts[0] = displayTitle;
                    texts[1] = bundle.getCharSequence("android.media.metadata.DISPLAY_SUBTITLE");
                    texts[2] = bundle.getCharSequence("android.media.metadata.DISPLAY_DESCRIPTION");
                }

                Bitmap icon = null;
                // The first key holding a Bitmap wins; a value of another type throws, is logged,
                // and leaves icon null so the next key is tried.
                for (String key : MediaMetadataCompat.l) {
                    try {
                        icon = (Bitmap) bundle.getParcelable(key);
                    } catch (Exception e) {
                        Log.w("MediaMetadata", "Failed to retrieve a key as Bitmap.", e);
                        icon = null;
                    }
                    if (icon != null) {
                        break;
                    }
                }

                Uri iconUri = null;
                // The first non-empty URI string among the keys is parsed; none leaves iconUri
                // null.
                for (String key : MediaMetadataCompat.m) {
                    CharSequence rawUri = bundle.getCharSequence(key);
                    String uriString = rawUri != null ? rawUri.toString() : null;
                    if (!TextUtils.isEmpty(uriString)) {
                        iconUri = Uri.parse(uriString);
                        break;
                    }
                }

                CharSequence rawMediaUri = bundle.getCharSequence("android.media.metadata.MEDIA_URI");
                String mediaUriString = rawMediaUri != null ? rawMediaUri.toString() : null;
                Uri mediaUri = !TextUtils.isEmpty(mediaUriString) ? Uri.parse(mediaUriString) : null;

                // Only keys present in the metadata are copied, under extra key names; an empty
                // bundle is passed on as null.
                Bundle extras = new Bundle();
                if (bundle.containsKey("android.media.metadata.BT_FOLDER_TYPE")) {
                    extras.putLong("android.media.extra.BT_FOLDER_TYPE",
                            bundle.getLong("android.media.metadata.BT_FOLDER_TYPE", 0L));
                }
                if (bundle.containsKey("android.media.metadata.DOWNLOAD_STATUS")) {
                    extras.putLong("android.media.extra.DOWNLOAD_STATUS",
                            bundle.getLong("android.media.metadata.DOWNLOAD_STATUS", 0L));
                }

                description = new MediaDescriptionCompat(mediaId, texts[0], texts[1], texts[2], icon, iconUri,
                        extras.isEmpty() ? null : extras, mediaUri);
                metadata.i = description;
            }
            // Title, subtitle and description of the description become title, text and subtext of
            // the notification.
            builder.setContentTitle(description.h);
            builder.setContentText(description.i);
            builder.setSubText(description.j);

            // Below API 27 an oversized large icon is scaled down to the maximum notification icon
            // size, keeping its aspect ratio.
            builder.setLargeIcon(description.k);
        }
        else {
            builder.setContentTitle("...");
            builder.setContentText("...");
        }

        // 8. Build the notification
        return builder.build();
    }

    /**
     * Each channel becomes a playable item with only title and image URI, in currentChannels
     * order. Example: channel id 7 gets a media ID built from channel and 7, which
     * onPlayFromMediaId parses back to 7. The caller checks currentChannels for null first.
     */
    private List<MediaBrowserCompat.MediaItem> getChannelMediaItems() {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        for (Map.Entry<Integer, Channel> kv : currentChannels.entrySet()) {
            Channel channel = kv.getValue();
            String mediaId = MediaIDHelper.createMediaID(null, new String[]{
                    MEDIA_ID_CHANNEL, String.valueOf(kv.getKey())
            });
            String title = channel.title;
            Uri iconUri = channel.imageUrl != null ? Uri.parse(channel.imageUrl) : null;
            MediaDescriptionCompat description = new MediaDescriptionCompat(mediaId, title, null, null, null, iconUri, null, null);
            MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
            mediaItems.add(mediaItem);
        }

        return mediaItems;
    }

    /**
     * Null when no configuration is loaded, the current item is not a podcast, or its id is not
     * among currentPodcasts.
     */
    private Podcast getActivePodcast() {
        if (currentPodcasts == null) return null;

        Integer podcastId = getActivePodcastId();
        if (podcastId == null) return null;

        return currentPodcasts.get(podcastId);
    }

    private Integer getActivePodcastId() {
        StreamInfo streamInfo = getCurrentStreamInfo();
        if (streamInfo == null || !streamInfo.isPodcast()) return null;

        return streamInfo.ref.id;
    }

    /**
     * Called after stream changes, configuration updates and before each start, so PodcastManager
     * always follows the current item, including when there is none.
     */
    private void maybePrepareActivePodcast() {
        // If there's no active podcast, we reset it
        podcastManager.setActivePodcast(getActivePodcast());
    }

    /**
     * Cancelling the running Picasso load keeps a late bitmap from replacing a newer cover.
     */
    private void maybeCancelUpdateCover() {
        if (coverTarget != null) {
            Picasso picasso = Picasso.get();
            picasso.cancelRequest(coverTarget);
            coverTarget = null;
        }
    }

    /**
     * Starts a load only when the candidate differs from both the loaded cover and the load in
     * progress. Example: cover A loaded, candidate B: a running load is cancelled, bitmap and URL
     * are cleared, B starts loading and CoverTarget fills the fields when it arrives.
     */
    private void maybeUpdateCover(String newCoverUrl) {
        if ((coverUrl == null && newCoverUrl == null)
                || (coverUrl != null && coverUrl.equals(newCoverUrl))) {
            // No need to update as the cover would be the same
            return;
        }

        if (coverTarget != null && coverTarget.url.equals(newCoverUrl)) {
            // Already loading the new cover
            return;
        }

        maybeCancelUpdateCover();

        // Cleared before the load so updateMediaMetadata writes no artwork while B loads, instead
        // of showing cover A next to new text.
        coverBitmap = null;
        coverUrl = null;

        // A blank cover URL, which Picasso refuses, leaves the artwork empty like a null one.
        if (newCoverUrl != null && newCoverUrl.trim().length() != 0) {
            coverTarget = new CoverTarget(newCoverUrl);
            Picasso picasso = Picasso.get();
            Uri uri = Uri.parse(newCoverUrl);
            picasso.load(uri).resize(MAX_COVER_WIDTH, 0).into(coverTarget);
        }
    }

    /**
     * The track's cover wins when the web socket reported one; otherwise the image of the channel
     * or podcast item.
     */
    private String getCurrentCoverUrlCandidate() {
        StreamInfo streamInfo = getCurrentStreamInfo();
        if (streamInfo == null) return null;

        if (streamInfo.currentTrack != null && streamInfo.currentTrack.coverUrl != null) {
            return streamInfo.currentTrack.coverUrl;
        }

        return streamInfo.coverUrl;
    }

    private StreamInfo getCurrentStreamInfo() {
        return currentStreamInfoItems != null ? currentStreamInfoItems[currentStreamInfoIndex] : null;
    }

    /**
     * Updates the MediaSession's metadata
     */
    private void updateMediaMetadata() {
        StreamInfo streamInfo = getCurrentStreamInfo();

        if (streamInfo != null) {
            String title;
            String subtitle;
            // Track data replaces the item's text as a whole, so a track with a null artist gives
            // a null subtitle rather than the item's subtitle.
            if (streamInfo.currentTrack != null) {
                title = streamInfo.currentTrack.title;
                subtitle = streamInfo.currentTrack.artist;
            } else {
                title = streamInfo.title;
                subtitle = streamInfo.subtitle;
            }

            // Prepend pubDate to subtitle if there's one available
            if (streamInfo.extra != null) {
                Object pubDate = streamInfo.extra.get(StreamInfo.EXTRA_PODCAST_EPISODE_PUB_DATE);
                if (pubDate instanceof String) {
                    try {
                        // A pubDate that does not match the RSS pattern, or is not a String,
                        // leaves the subtitle untouched; a match puts the short date and a
                        // vertical bar in front of it.
                        Date date = rssPubDateFormat.parse((String) pubDate);
                        if (date != null) {
                            subtitle = String.format("%s | %s", outputDateFormat.format(date), subtitle);
                        }
                    } catch (ParseException e) {
                        // Ignore
                    }
                }
            }

            String coverUrlCandidate = getCurrentCoverUrlCandidate();

            this.mediaMetadataBuilder.b(MediaMetadataCompat.METADATA_KEY_TITLE, title);
            this.mediaMetadataBuilder.b(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle);
            this.mediaMetadataBuilder.b(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, coverUrlCandidate);

            // Runs before the art is written to the builder, so a changed URL stores the null
            // bitmap just cleared; the loaded bitmap arrives later through CoverTarget.
            maybeUpdateCover(coverUrlCandidate);

            mediaMetadataBuilder.a(
                    MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                    coverBitmap);

            // The mode manager edits the builder last, so its keys override the service's values.
            currentModeManager.updateMediaMetadataBuilder(mediaMetadataBuilder);

            mediaSession.d(new MediaMetadataCompat(mediaMetadataBuilder.a));
        } else {
            // Invalidate cover
            maybeUpdateCover(null);

            // With no current item, createNotification falls back to placeholder text on its next
            // call.
            mediaSession.d(null);
        }
    }

    /**
     * Updates the MediaSession's playback state, the notification and the
     * foreground state of the service.
     */
    private void updatePlaybackState() {
        PlaybackStateCompat.d stateBuilder = new PlaybackStateCompat.d();
        // Loading counts as playing, so controls and the notification show pause while buffering;
        // PLAYING with playWhenReady false falls through to the paused branch.
        if (currentModeManager.state == PLAYER_STATE_LOADING
                || (currentModeManager.state == PLAYER_STATE_PLAYING && playWhenReady)) {
            // Loading or playing => playing
            long timestamp = SystemClock.elapsedRealtime();
            stateBuilder.b = PlaybackStateCompat.STATE_PLAYING;
            stateBuilder.c = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
            stateBuilder.f = timestamp;
            stateBuilder.d = 1.0F;
            mediaSession.c(true);

            // Config watching is switched on only in this branch; the paused and stopped branches
            // pass false.
            webSocketManager.setWatchConfig(true);
            maybeRegisterBecomingNoisyReceiver();

            // Set before posting so later paused or stopped updates know a notification exists.
            isNotificationActive = true;
            Notification notification = createNotification();

            // On Android 12 and later startForeground can throw
            // ForegroundServiceStartNotAllowedException when the app may not start a foreground
            // service; the notification is then posted normally and the service stays in the
            // background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    startForeground(NOTIFICATION_ID, notification);
                } catch (ForegroundServiceStartNotAllowedException e) {
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }

        } else if (currentModeManager.state == PLAYER_STATE_PLAYING) {
            // Prepared but not playing => paused
            long timestamp = SystemClock.elapsedRealtime();
            stateBuilder.b = PlaybackStateCompat.STATE_PAUSED;
            stateBuilder.c = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
            stateBuilder.f = timestamp;
            stateBuilder.d = 0.0F;
            mediaSession.c(true);

            webSocketManager.setWatchConfig(false);
            maybeUnregisterBecomingNoisyReceiver();

            // A paused service keeps its notification. Below Android 12 it leaves the foreground
            // state and keeps the notification; from 12 on stopForeground is not called here.
            if (isNotificationActive) {
                notificationManager.notify(NOTIFICATION_ID, createNotification());

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    stopForeground(false);
                }
            }
        } else {
            long timestamp = SystemClock.elapsedRealtime();
            stateBuilder.b = PlaybackStateCompat.STATE_STOPPED;
            stateBuilder.c = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
            stateBuilder.f = timestamp;
            stateBuilder.d = 0.0F;
            mediaSession.c(false);

            webSocketManager.setWatchConfig(false);
            maybeUnregisterBecomingNoisyReceiver();

            if (isNotificationActive) {
                // Example: the end of a fade-out sets stoppedByUser, so the notification goes
                // away; a player error leaves stoppedByUser as it was, and with an item still
                // current a stopped notification with a play button stays.
                final boolean removeNotification = stoppedByUser || getCurrentStreamInfo() == null;
                Log.d(TAG, String.format("updatePlaybackState - stopped - stopping foreground (removeNotification=%s)", removeNotification));
                stopForeground(removeNotification);
                if (removeNotification) {
                    isNotificationActive = false;
                } else {
                    notificationManager.notify(NOTIFICATION_ID, createNotification());
                }
            }
        }

        // The mode manager supplies the allowed actions, adding skip actions only when there is
        // something to skip to, and may change the builder afterwards.
        stateBuilder.e = currentModeManager.getAvailablePlaybackActions();
        currentModeManager.updatePlaybackStateBuilder(stateBuilder);
        // Every branch reports PLAYBACK_POSITION_UNKNOWN with this update's elapsedRealtime
        // timestamp; only the playing branch sets speed 1.0.
        PlaybackStateCompat playbackState = new PlaybackStateCompat(stateBuilder.b, stateBuilder.c, 0L,
                stateBuilder.d, stateBuilder.e, 0, null, stateBuilder.f, stateBuilder.a, stateBuilder.g, null);
        Log.d(TAG, "updatePlaybackState: " + playbackState);

        // Publish the playback state to the registered controller callbacks
        MediaSessionCompat.c_2 sessionImpl = mediaSession.a;
        sessionImpl.g = playbackState;
        synchronized (sessionImpl.c) {
            // Items are visited from last to first while holding the lock; a RemoteException from
            // one is ignored so the rest still get the state, and finishBroadcast closes the pass
            // afterwards.
            for (int i = sessionImpl.f.beginBroadcast() - 1; i >= 0; i--) {
                android.support.v4.media.session.a_2 controllerCallback = sessionImpl.f.getBroadcastItem(i);
                try {
                    controllerCallback.w0(playbackState);
                } catch (RemoteException e) {
                    // Ignore dead callbacks
                }
            }
            sessionImpl.f.finishBroadcast();
        }

        // Publish the playback state to the platform session
        MediaSession platformSession = sessionImpl.a;
        if (playbackState.r == null) {
            PlaybackState.Builder platformStateBuilder = PlaybackStateCompat.b_2.d();
            PlaybackStateCompat.b_2.x(platformStateBuilder, playbackState.g, playbackState.h, playbackState.j, playbackState.n);
            PlaybackStateCompat.b_2.u(platformStateBuilder, playbackState.i);
            PlaybackStateCompat.b_2.s(platformStateBuilder, playbackState.k);
            PlaybackStateCompat.b_2.v(platformStateBuilder, playbackState.m);
            for (PlaybackStateCompat.CustomAction customAction : (List<PlaybackStateCompat.CustomAction>) playbackState.o) {
                PlaybackState.CustomAction platformAction = customAction.k;
                if (platformAction == null) {
                    PlaybackState.CustomAction.Builder actionBuilder = PlaybackStateCompat.b_2.e(customAction.g, customAction.h, customAction.i);
                    PlaybackStateCompat.b_2.w(actionBuilder, customAction.j);
                    platformAction = PlaybackStateCompat.b_2.b(actionBuilder);
                }
                PlaybackStateCompat.b_2.a(platformStateBuilder, platformAction);
            }
            PlaybackStateCompat.b_2.t(platformStateBuilder, playbackState.p);
            PlaybackStateCompat.c_2.b(platformStateBuilder, playbackState.q);
            playbackState.r = PlaybackStateCompat.b_2.c(platformStateBuilder);
        }
        platformSession.setPlaybackState(playbackState.r);
    }

    /**
     * Applies every rule in list order, each on the output of the one before, then deletes any
     * bracketed token left over. Example: with no rules, a URL ending in ?id=[DEVICE]&x=1 becomes
     * ?id=&x=1.
     */
    private String replaceUrlMacros(String url) {
        for (MacroPattern pattern : additionalMacros) {
            Matcher matcher = pattern.pattern.matcher(url);
            if (matcher.find()) {
                url = matcher.replaceAll(pattern.replacement);
            }
        }

        return URL_UNKNOWN_MACROS_PATTERN.matcher(url).replaceAll("");
    }

    /**
     * The lazy .*? stops at the first closing bracket, so in [a]b[c] only [a] and [c] are removed
     * and b stays.
     */
    private static final Pattern URL_UNKNOWN_MACROS_PATTERN = Pattern.compile("(?i)\\[.*?]");

    /**
     * Restores stored items and settings first, then builds the managers and publishes them in the
     * static handles, sets up the session before the mode manager activates, and applies stored
     * configuration before the first updateUI.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        sharedPrefs = getSharedPreferences(PREFS_KEY, MODE_PRIVATE);

        // Check for old preferences keys
        maybeUpgradeLegacyStreamInfo(sharedPrefs);

        String rawStreamInfoItems = sharedPrefs.getString(PREF_LAST_STREAM_INFO_ITEMS, null);
        if (rawStreamInfoItems != null) {
            // A stored list that fails validation gives null items; the index is still read but is
            // only used once items exist.
            currentStreamInfoItems = updateStreamInfo(rawStreamInfoItems);
        }
        currentStreamInfoIndex = sharedPrefs.getInt(PREF_LAST_STREAM_INFO_INDEX, 0);

        fadeOutDurationMs = sharedPrefs.getLong(PREF_FADE_OUT_DURATION_MS, 0L);
        additionalMacros = prepareAdditionalMacrosFromJson(sharedPrefs.getString(PREF_ADDITIONAL_MACROS, null));

        // The query parameter falls back to an empty string only if its key is missing while the
        // duration key exists.
        if (sharedPrefs.contains(PREF_SKIP_STREAM_ADS_SKIP_DURATION)) {
            skipStreamAdsSkipDuration = sharedPrefs.getLong(PREF_SKIP_STREAM_ADS_SKIP_DURATION, 0L);
            skipStreamAdsQueryParam = sharedPrefs.getString(PREF_SKIP_STREAM_ADS_QUERY_PARAM, "");
        }

        // One NetworkUtils instance is shared by the web socket and podcast managers and is
        // prepared before both.
        networkUtils = new NetworkUtils(getApplicationContext());
        networkUtils.prepare();

        webSocketManager = new WebSocketManager(networkUtils, this);
        webSocketManager.prepare();
        webSocketManager
                .setUserAgent(sharedPrefs.getString(PREF_USER_AGENT, null))
                .setWebSocketUrl(sharedPrefs.getString(PREF_WEB_SOCKET_URL, null));
        currentWebSocketManager = webSocketManager;

        podcastManager = new PodcastManager(networkUtils, this);
        podcastManager.prepare();
        podcastManager.setUserAgent(sharedPrefs.getString(PREF_USER_AGENT, null));
        currentPodcastManager = podcastManager;

        internalModeManager = new InternalModeManager();
        internalModeManager.prepare();
        currentModeManager = internalModeManager;
        // Integer.MAX_VALUE as default means no bitrate limit, the same value
        // setMaxAudioBitrate(null) passes.
        currentModeManager.setMaxAudioBitrate(sharedPrefs.getInt(PREF_MAX_AUDIO_BITRATE, Integer.MAX_VALUE));

        setupMediaSession();

        currentModeManager.activate();

        packageValidator = new PackageValidator(this,
                getResources().getIdentifier("allowed_media_browser_callers", "xml", getPackageName()));

        // Restore the last configuration data
        String rawConfigurationData = sharedPrefs.getString(PREF_LAST_CONFIGURATION_DATA, null);
        if (rawConfigurationData != null) {
            try {
                // Configuration is read with PROTOCOL_GSON, matching how onConfiguration writes
                // it. A parse error drops the stored data silently and leaves currentChannels null
                // until the web socket delivers new data.
                ConfigurationData configurationData = Utility.PROTOCOL_GSON.fromJson(rawConfigurationData, ConfigurationData.class);
                if (configurationData != null) {
                    updateChannels(configurationData);
                    // Restored items are refreshed from the stored configuration before the first
                    // UI update.
                    maybeUpdateCurrentStreamInfoItems();
                }
            } catch (JsonSyntaxException ignored) {
            }
        }

        // Publishes the restored state: metadata, a stopped playback state and a stream state for
        // listeners.
        updateUI();
    }

    /**
     * Every branch returns START_NOT_STICKY, so the system does not recreate the service after
     * killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();

        // The mode manager sees each intent first; a true return skips everything below and sends
        // no result. ModeManager returns false by default, and InternalModeManager does not
        // override it.
        if (currentModeManager.handleIntent(intent)) {
            return START_NOT_STICKY;
        }

        if (ACTION_SKIP_TO_PREVIOUS.equals(action)
                || ACTION_SKIP_TO_NEXT.equals(action)) {
            // PREVIOUS gives -1 and NEXT +1; the caller gets an error result when there is nothing
            // to skip to.
            final int delta = ACTION_SKIP_TO_PREVIOUS.equals(action) ? -1 : 1;
            stoppedByUser = false;
            final boolean success = maybeStartNextStreamInfo(delta);
            if (success) {
                maybeSendSuccessResult(intent);
            } else {
                maybeSendErrorResult(intent, null);
            }
            return START_NOT_STICKY;
        }

        if (ACTION_SET_STREAM.equals(action)) {
            stoppedByUser = false;
            // Replaces the stream list without starting playback; an intent without the stream
            // extra leaves the current list alone.
            maybeProcessStreamInfo(intent);
            maybePrepareActivePodcast();
            maybeSendSuccessResult(intent);
            return START_NOT_STICKY;
        }

        if (ACTION_START.equals(action)) {
            processStartCommand(intent);
            maybeSendSuccessResult(intent);
            return START_NOT_STICKY;
        }

        if (ACTION_PAUSE.equals(action)) {
            maybePausePlayer();
            maybeSendSuccessResult(intent);
            return START_NOT_STICKY;
        }

        if (ACTION_STOP.equals(action)) {
            stoppedByUser = true;
            maybeStopPlayer();
            maybeSendSuccessResult(intent);
            return START_NOT_STICKY;
        }

        // Stops, empties the current list and removes the persisted one, so the next onCreate
        // restores nothing; because stoppedByUser is set, the notification is removed too.
        if (ACTION_DISABLE.equals(action)) {
            stoppedByUser = true;
            maybeStopPlayer();
            updateActiveMode(null, 0);
            sharedPrefs.edit()
                    .remove(PREF_LAST_STREAM_INFO_ITEMS)
                    .remove(PREF_LAST_STREAM_INFO_INDEX)
                    .apply();
            maybeSendSuccessResult(intent);
            return START_NOT_STICKY;
        }

        if (ACTION_SET_SLEEP_TIMER.equals(action)) {
            // A missing extra gives 0, which lies in the past, so playback stops at once with a
            // fade.
            maybeSetSleepTimer(intent.getLongExtra(EXTRA_TIMESTAMP, 0));
            maybeSendSuccessResult(intent);
            return START_NOT_STICKY;
        }

        if (ACTION_CLEAR_SLEEP_TIMER.equals(action)) {
            maybeClearSleepTimer();
            maybeSendSuccessResult(intent);
            return START_NOT_STICKY;
        }

        // A notification is posted and foreground requested before the key event reaches the
        // session, whose callbacks then run the matching start, pause, stop or skip path.
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            // Set active notification
            isNotificationActive = true;
            Notification notification = createNotification();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    startForeground(NOTIFICATION_ID, notification);
                } catch (ForegroundServiceStartNotAllowedException e) {
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }

            // Send media key button event to MediaSession
            if (mediaSession != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())
                    && intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
                KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                MediaControllerCompat mediaController = mediaSession.b;
                if (keyEvent == null) {
                    throw new IllegalArgumentException("KeyEvent may not be null");
                }
                mediaController.a.a.dispatchMediaButtonEvent(keyEvent);
            }
        } else {
            // Keep track of whether the Cordova UI is active
            if (ACTION_UI_START.equals(action)) {
                uiActive = true;
            } else if (ACTION_UI_STOP.equals(action)) {
                uiActive = false;
            }

            currentModeManager.activate();
            updateUI();
        }

        // Reached by the media button and fallback paths; the specific actions above return
        // earlier with their own result.
        maybeSendSuccessResult(intent);

        return START_NOT_STICKY;
    }

    private void maybeSendSuccessResult(Intent intent) {
        maybeSendResult(intent, RESULT_SUCCESS, new Bundle());
    }

    private void maybeSendErrorResult(Intent intent, String errorData) {
        Bundle bundle = new Bundle();
        if (errorData != null) {
            bundle.putString(EXTRA_ERROR_DATA, errorData);
        }
        maybeSendResult(intent, RESULT_ERROR, bundle);
    }

    /**
     * Sends only when the caller attached a ResultReceiver; the request id is copied into the
     * bundle, defaulting to 0.
     */
    private void maybeSendResult(Intent intent, int resultCode, Bundle bundle) {
        ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        if (resultReceiver != null) {
            bundle.putInt(EXTRA_REQUEST_ID, intent.getIntExtra(EXTRA_REQUEST_ID, 0));
            resultReceiver.send(resultCode, bundle);
        }
    }

    /**
     * Example: a timestamp 30 minutes ahead is stored and, while playing, scheduled 1,800,000 ms
     * out; a past or zero timestamp stops with a fade-out and leaves no timer.
     */
    private void maybeSetSleepTimer(long timestamp) {
        if (timestamp <= System.currentTimeMillis()) {
            // Target timestamp is in the past
            maybeStopPlayerWithFadeOut();
            timestamp = 0L;
        }

        sleepTimeMs = timestamp;

        updateSleepTimerRunnable();
    }

    /**
     * Clearing the timer also aborts a running fade-out and restores full volume.
     */
    private void maybeClearSleepTimer() {
        sleepTimeMs = 0L;

        updateSleepTimerRunnable();

        maybeClearFadeOut();
    }

    /**
     * Recomputes the delay from the wall-clock target on each call, so pausing removes the
     * callback and resuming schedules only the remaining time. Start, pause and stop all call it.
     */
    private void updateSleepTimerRunnable() {
        mainHandler.removeCallbacks(sleepTimerRunnable);

        if (sleepTimeMs == 0) {
            // Nothing to do
            return;
        }

        long timeUntilSleepTimeMs = sleepTimeMs - System.currentTimeMillis();

        // A target that passed while nothing played is dropped here, and the playback being
        // started continues.
        if (timeUntilSleepTimeMs <= 0) {
            // Sleep time is in the past => clear it
            sleepTimeMs = 0;
            return;
        }

        if (currentModeManager.state == PLAYER_STATE_LOADING
                || (currentModeManager.state == PLAYER_STATE_PLAYING && playWhenReady)) {
            // Only schedule the timer while playing or loading
            mainHandler.postDelayed(sleepTimerRunnable, timeUntilSleepTimeMs);
        }
    }

    // Stops playback (with fade out) when the sleep timer expires
    private final Runnable sleepTimerRunnable = () -> maybeStopPlayerWithFadeOut();

    /**
     * When the app's task is removed the service stops itself; stoppedByUser makes the stop path
     * in onDestroy remove the notification.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        stoppedByUser = true;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // deactivate runs before the session is released because it stops playback, which
        // publishes a playback state through the session.
        currentModeManager.deactivate();
        abandonFocus();

        // Release the media session
        MediaSessionCompat.c_2 sessionImpl = mediaSession.a;
        sessionImpl.e = true;
        sessionImpl.f.kill();
        MediaSession platformSession = sessionImpl.a;
        // Only on API 27 are pending messages of the platform session's callback handler removed
        // by reflection before the callback is cleared; any reflection failure is logged and
        // release continues.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            // Remove pending callbacks of the platform session
            try {
                Field callbackField = platformSession.getClass().getDeclaredField("mCallback");
                callbackField.setAccessible(true);
                Handler callbackHandler = (Handler) callbackField.get(platformSession);
                if (callbackHandler != null) {
                    callbackHandler.removeCallbacksAndMessages(null);
                }
            } catch (Exception e) {
                Log.w("MediaSessionCompat", "Exception happened while accessing MediaSession.mCallback.", e);
            }
        }
        platformSession.setCallback(null);
        platformSession.release();

        // The cover load is cancelled, focus is released through destroy, then the managers shut
        // down and the static handles are cleared so static setters no longer reach them.
        maybeCancelUpdateCover();
        internalModeManager.destroy();

        podcastManager.destroy();
        currentPodcastManager = null;
        webSocketManager.destroy();
        currentWebSocketManager = null;
        networkUtils.destroy();
    }

    /**
     * Playback stops before the items are replaced, and the new list, valid or null, starts at
     * index 0.
     */
    private void maybeProcessStreamInfo(Intent intent) {
        // Check for stream URL
        if (intent.hasExtra(EXTRA_STREAM_INFO)) {
            maybeStopPlayer();
            String rawStreamInfo = intent.getStringExtra(EXTRA_STREAM_INFO);
            StreamInfo[] newStreamInfoItems = updateStreamInfo(rawStreamInfo);

            // Compares references. updateStreamInfo returns either a newly parsed array or null,
            // so this is false only when both are null. An invalid list removes the stored items
            // (a null value removes the key), as it selects nothing.
            if (currentStreamInfoItems != newStreamInfoItems) {
                sharedPrefs.edit()
                        .putString(PREF_LAST_STREAM_INFO_ITEMS, newStreamInfoItems != null ? rawStreamInfo : null)
                        .putInt(PREF_LAST_STREAM_INFO_INDEX, 0)
                        .apply();
            }

            // A list that fails validation arrives here as null and empties the current stream.
            updateActiveMode(
                    newStreamInfoItems,
                    0);
        }
    }

    /**
     * Validates the whole list: an empty array, a podcast item without an id above 0, or another
     * item with an empty url rejects all of it. Example: a channel item with a url followed by a
     * podcast item with id 0 gives null, while a podcast item with id 5 and no url passes.
     */
    private StreamInfo[] updateStreamInfo(String rawStreamInfo) {
        if (rawStreamInfo != null) {
            try {
                final StreamInfo[] streamInfoItems = Utility.GSON.fromJson(rawStreamInfo, StreamInfo[].class);
                if (streamInfoItems == null || streamInfoItems.length == 0) return null;
                for (StreamInfo streamInfo : streamInfoItems) {
                    if (streamInfo.ref != null && StreamInfo.Ref.TYPE_PODCAST.equals(streamInfo.ref.type)) {
                        if (streamInfo.ref.id != null && streamInfo.ref.id > 0) {
                            continue;
                        } else {
                            return null;
                        }
                    }
                    if (TextUtils.isEmpty(streamInfo.url)) return null;
                }

                return streamInfoItems;
            } catch (JsonSyntaxException ignored) {
            }
        }

        return null;
    }

    /**
     * Channel lists wrap around; for podcasts PodcastManager picks the neighbouring episode, and
     * the current item is rewritten in place.
     */
    private boolean maybeStartNextStreamInfo(int delta) {
        final StreamInfo streamInfo = getCurrentStreamInfo();
        if (streamInfo == null) return false;

        if (!streamInfo.isPodcast()) {
            if (currentStreamInfoItems.length <= 1) return false;

            // Example: three items at index 0 with delta -1: -1 % 3 is -1, plus 3 gives 2, the
            // last item. Two items at index 1 with delta 1 give 0.
            int nextIndex = (currentStreamInfoIndex + delta) % currentStreamInfoItems.length;
            if (nextIndex < 0) nextIndex += currentStreamInfoItems.length;
            // Only possible when delta is a multiple of the list length.
            if (nextIndex == currentStreamInfoIndex) return false;
            maybeStopPlayer();

            updateActiveMode(currentStreamInfoItems, nextIndex);
            // Only the index is persisted; the stored list stays as it was.
            sharedPrefs.edit()
                    .putInt(PREF_LAST_STREAM_INFO_INDEX, nextIndex)
                    .apply();
        } else {
            // A podcast item without url has no episode to step from.
            if (streamInfo.url == null) {
                return false;
            }
            final PodcastManager.Episode episode = podcastManager.getNextEpisode(streamInfo.ref.id, streamInfo.getPodcastEpisodeGuidOrUrl(), delta);
            if (episode == null) return false;
            maybeStopPlayer();
            // The new episode changes only the in-memory item; nothing is written to preferences.
            updateStreamInfoFromPodcastEpisode(streamInfo, episode);
        }

        // Playback restarts on the new item for both kinds.
        startPlayer();

        return true;
    }

    /**
     * Package-private; the sleep timer uses it. A running fade is cleared first, so a second call
     * restarts the fade from full volume.
     */
    void maybeStopPlayerWithFadeOut() {
        maybeClearFadeOut();

        if (fadeOutDurationMs <= 0 || currentModeManager.state != PLAYER_STATE_PLAYING || !playWhenReady) {
            // No fade out => simply stop immediately
            stoppedByUser = true;
            maybeStopPlayer();
            return;
        }

        // The fade ends playback in FadeOutTimer.onFinish, not here.
        fadeOutTimer = new FadeOutTimer(fadeOutDurationMs);
        fadeOutTimer.start();
    }

    private void maybeClearFadeOut() {
        if (fadeOutTimer != null) {
            fadeOutTimer.cancel();
            fadeOutTimer = null;
            setVolume(1.0F);
        }
    }

    /**
     * Stop paths from users, focus loss and timers go through here; it also ends fades and
     * unschedules the sleep timer, which only runs while playing.
     */
    private void maybeStopPlayer() {
        // Don't auto play when focus is gained again
        resumeOnFocusGain = false;
        currentModeManager.stopPlayback();
        maybeClearFadeOut();
        updateSleepTimerRunnable();
    }

    /**
     * Pausing keeps the sleep target but removes its callback, and ends any fade at full volume.
     */
    private void maybePausePlayer() {
        currentModeManager.pausePlayback();
        maybeClearFadeOut();
        updateSleepTimerRunnable();
    }

    /**
     * ACTION_START may carry a new stream list; playback then starts on whatever is current,
     * including a restored item.
     */
    private void processStartCommand(Intent intent) {
        maybeProcessStreamInfo(intent);
        startPlayer();
    }

    /**
     * Used by an empty voice search: resumes the current item or, with none, starts the first
     * configured channel.
     */
    private void startAnyPlayer() {
        StreamInfo streamInfo = getCurrentStreamInfo();
        if (streamInfo != null) {
            startPlayer();
            return;
        }

        if (currentChannels != null && currentChannels.size() > 0) {
            Log.d(TAG, String.format("startAnyPlayer - starting first channel %d", currentChannels.entrySet().iterator().next().getKey()));
            maybeStartChannel(currentChannels.entrySet().iterator().next().getKey());
        }
    }

    /**
     * Syncs the active podcast before starting, so a podcast item without url can have an episode
     * prepared for it.
     */
    private void startPlayer() {
        stoppedByUser = false;

        maybePrepareActivePodcast();

        currentModeManager.startPlayback();
        updateSleepTimerRunnable();
    }

    /**
     * Replaces the whole list with a one-item list for the channel, persists it at index 0 and
     * starts it; an unknown id returns false without touching playback.
     */
    private boolean maybeStartChannel(int channelId) {
        final Channel channel = currentChannels.get(channelId);
        if (channel == null) {
            return false;
        }

        maybeStopPlayer();

        final StreamInfo streamInfo = new StreamInfo();
        updateStreamInfoFromChannel(streamInfo, channel);
        streamInfo.ref = new StreamInfo.Ref();
        streamInfo.ref.type = StreamInfo.Ref.TYPE_CHANNEL;
        streamInfo.ref.id = channelId;

        sharedPrefs.edit()
                .putString(PREF_LAST_STREAM_INFO_ITEMS, Utility.GSON.toJson(new StreamInfo[]{streamInfo}))
                .putInt(PREF_LAST_STREAM_INFO_INDEX, 0)
                .apply();

        updateActiveMode(new StreamInfo[]{streamInfo}, 0);

        startPlayer();

        return true;
    }

    /** Updates the current mode and immediately refreshes the UI. */
    private void updateActiveMode(StreamInfo[] newStreamInfoItems, int newStreamInfoIndex) {
        // activate runs again here, so the session flags and callbacks are set on each stream
        // change.
        this.currentStreamInfoItems = newStreamInfoItems;
        this.currentStreamInfoIndex = newStreamInfoIndex;
        this.currentModeManager.activate();
        updateUI();
    }

    /**
     * requestedVolume comes from fades and baseVolume from focus; the player gets their product.
     * Example: a fade at 0.5 while ducked at 0.1 sets the player to 0.05.
     */
    private void setVolume(float volume) {
        requestedVolume = volume;
        setModeManagerVolume();
    }

    private void setModeManagerVolume() {
        currentModeManager.setVolume(baseVolume * requestedVolume);
    }

    /**
     * Lowers requestedVolume linearly from 1 towards 0, ticking every 20 ms. Example: 3000 ms
     * gives a slope of 1/3000, so a tick with 1500 ms left sets 0.5.
     */
    public final class FadeOutTimer extends CountDownTimer {
        /** 0..1 / MILLIS */
        private final float slope;

        public FadeOutTimer(long millis) {
            super(millis, 20);
            slope = 1.0F / millis;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            setVolume(millisUntilFinished * this.slope);
        }

        /**
         * Stopping clears the fade through maybeStopPlayer, which resets requestedVolume to 1 so
         * the next start is not silent.
         */
        @Override
        public void onFinish() {
            stoppedByUser = true;
            maybeStopPlayer();
        }
    }

    /**
     * Metadata goes first so the notification built in updatePlaybackState shows the new text;
     * listeners are told last.
     */
    private void updateUI() {
        updateMediaMetadata();
        updatePlaybackState();
        triggerStreamStateUpdate();
    }

    private void triggerStreamStateUpdate() {
        StreamState streamState = new StreamState();
        streamState.streamInfo = getCurrentStreamInfo();
        streamState.playbackMeta = currentPlaybackMeta;

        // The same mapping as updatePlaybackState: LOADING is loading, PLAYING splits into playing
        // and paused by playWhenReady, anything else is stopped.
        if (currentModeManager.state == PLAYER_STATE_LOADING) {
            streamState.playbackState = "loading";
        } else if (currentModeManager.state == PLAYER_STATE_PLAYING) {
            if (playWhenReady) {
                streamState.playbackState = "playing";
            } else {
                streamState.playbackState = "paused";
            }
        } else {
            streamState.playbackState = "stopped";
        }

        final String newRawStreamState = Utility.GSON.toJson(streamState);
        // Unchanged JSON is not sent again, so repeated updateUI calls do not reach listeners.
        if (newRawStreamState.equals(rawStreamState)) return;

        rawStreamState = newRawStreamState;

        // Listeners run synchronously on the calling thread.
        for (StreamStateListener listener : STREAM_STATE_LISTENERS) {
            listener.onStreamStateUpdate(rawStreamState);
        }
    }

    /**
     * Registered only in the playing branch of updatePlaybackState; a becoming-noisy broadcast,
     * such as from headphones being unplugged, pauses playback.
     */
    private void maybeRegisterBecomingNoisyReceiver() {
        // Listen for noisy headphone intent
        if (!registeredBecomingNoisyReceiver) {
            registeredBecomingNoisyReceiver = true;
            registerReceiver(becomingNoisyReceiver, becomingNoisyIntentFilter);
        }
    }

    private void maybeUnregisterBecomingNoisyReceiver() {
        if (registeredBecomingNoisyReceiver) {
            registeredBecomingNoisyReceiver = false;
            try {
                unregisterReceiver(becomingNoisyReceiver);
            } catch (IllegalArgumentException e) {
                // Receiver was not registered
            }
        }
    }

    private final BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                Log.d(TAG, "becomingNoisyReceiver - call maybePausePlayer()");
                maybePausePlayer();
            }
        }
    };

    private static final IntentFilter becomingNoisyIntentFilter = new IntentFilter(
            AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    /**
     * A ducked state counts as holding focus, so no new request is made. A denied request leaves
     * audioFocus unchanged and the caller aborts the start.
     */
    private boolean requestFocus() {
        if (audioFocus == AudioFocus.Focused || audioFocus == AudioFocus.NoFocusCanDuck) {
            return true;
        }

        // Need to acquire focus
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
            audioFocus = AudioFocus.Focused;
            updateBaseVolume();
            return true;
        }

        return false;
    }

    /**
     * audioFocus is reset only when the system confirms the release.
     */
    private void abandonFocus() {
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)) {
            audioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

    /** Update the program-controlled volume. */
    private void updateBaseVolume() {
        // Example: ducking sets baseVolume to 0.1, so full requested volume plays at 0.1; any
        // other state restores 1.0.
        if (audioFocus == AudioFocus.NoFocusCanDuck) {
            // Lower the volume, keeping core information playing
            baseVolume = 0.1F;
        } else {
            baseVolume = 1.0F;
        }

        setModeManagerVolume();
    }

    /**
     * Data without channels or sections is ignored entirely, including the timestamp that
     * onLoadChildren checks.
     */
    @Override
    public void onConfiguration(ConfigurationData configurationData) {
        if (configurationData == null || configurationData.channels == null || configurationData.sections == null) return;

        // Update remote timestamp
        lastRemoteConfigurationUpdate = SystemClock.elapsedRealtime();

        // Process configuration data
        updateChannels(configurationData);

        maybeUpdateCurrentStreamInfoItems();
        maybePrepareActivePodcast();

        updateUI();

        // The mode manager then reselects or unselects the web socket channel for the new
        // configuration.
        currentModeManager.onConfiguration(configurationData);

        // Trigger update
        notifyChildrenChanged("__ROOT__");

        // Store latest configuration data
        sharedPrefs.edit()
                .putString(PREF_LAST_CONFIGURATION_DATA, Utility.PROTOCOL_GSON.toJson(configurationData))
                .apply();
    }

    /**
     * Track updates apply only to the current item; its new cover candidate reaches
     * maybeUpdateCover through updateUI.
     */
    @Override
    public void onCurrentTrackChange(com.draberia.cordova.plugins.radioportal.protocol.server.Track track) {
        StreamInfo streamInfo = getCurrentStreamInfo();
        if (!(currentModeManager instanceof InternalModeManager) || streamInfo == null) return;

        if (track != null) {
            StreamInfo.Track currentTrack = new StreamInfo.Track();
            currentTrack.artist = track.artist;
            currentTrack.title = track.title;
            currentTrack.coverUrl = track.coverUrl;
            streamInfo.currentTrack = currentTrack;
        } else {
            streamInfo.currentTrack = null;
        }

        updateUI();
    }

    /**
     * After a feed loads, the current episode is looked up by guid or url so its info refreshes;
     * with no match the old info stays and the UI is still refreshed.
     */
    @Override
    public void onPodcastLoaded(int podcastId) {
        StreamInfo streamInfo = getCurrentStreamInfo();
        if (streamInfo == null || !streamInfo.isPodcast()) return;

        if (streamInfo.ref.id == podcastId) {
            Log.d(TAG, String.format("onPodcastLoaded() - updating UI (podcastId=%d)", podcastId));
            String guidOrUrl = streamInfo.getPodcastEpisodeGuidOrUrl();
            if (guidOrUrl != null) {
                PodcastManager.Episode episode = podcastManager.getEpisode(podcastId, guidOrUrl);
                if (episode != null) {
                    updateStreamInfoFromPodcastEpisode(streamInfo, episode);
                }
            }
            updateUI();
        } else {
            Log.d(TAG, String.format("onPodcastLoaded() - skipping (podcastId=%d)", podcastId));
        }
    }

    /**
     * Stops only when a start was waiting for this podcast's episode URL; in every other case the
     * failure leaves playback alone.
     */
    @Override
    public void onPodcastLoadingFailed(int podcastId) {
        StreamInfo streamInfo = getCurrentStreamInfo();
        if (streamInfo == null || !streamInfo.isPodcast()) {
            Log.d(TAG, String.format("onPodcastLoadingFailed() - no podcast active (podcastId=%d)", podcastId));
            return;
        }

        if (streamInfo.ref.id == podcastId && streamInfo.url == null
                && currentModeManager.state == PLAYER_STATE_LOADING) {
            Log.d(TAG, String.format("onPodcastLoadingFailed() - stopping current playback (podcastId=%d)", podcastId));
            currentModeManager.stopPlayback();
        } else {
            Log.d(TAG, String.format("onPodcastLoadingFailed() - skipping (podcastId=%d)", podcastId));
        }
    }

    /**
     * Without a url, the prepared episode becomes the current one and a waiting start continues:
     * startPlayback sees LOADING with waitingForUrl set and prepares the player. With a url, the
     * info is refreshed only for the same episode.
     */
    @Override
    public void onPodcastPrepared(int podcastId, PodcastManager.Episode episode) {
        StreamInfo streamInfo = getCurrentStreamInfo();
        if (streamInfo == null || !streamInfo.isPodcast()) {
            Log.d(TAG, String.format("onPodcastPrepared() - no podcast active (podcastId=%d)", podcastId));
            return;
        }

        if (streamInfo.ref.id != podcastId) {
            Log.d(TAG, String.format("onPodcastPrepared() - skipping (podcastId=%d)", podcastId));
            return;
        }

        if (streamInfo.url == null) {
            updateStreamInfoFromPodcastEpisode(streamInfo, episode);
            updateUI();
            if (currentModeManager.state == PLAYER_STATE_LOADING) {
                Log.d(TAG, String.format("onPodcastPrepared() - current podcast, starting playback (podcastId=%d)", podcastId));
                currentModeManager.startPlayback();
            } else {
                Log.d(TAG, String.format("onPodcastPrepared() - current podcast, already stopped (podcastId=%d)", podcastId));
            }
        } else if (episode.getGuidOrUrl().equals(streamInfo.getPodcastEpisodeGuidOrUrl())) {
            Log.d(TAG, String.format("onPodcastPrepared() - updating info with first episode (podcastId=%d)", podcastId));
            updateStreamInfoFromPodcastEpisode(streamInfo, episode);
            updateUI();
        }
    }

    /**
     * Refreshes items that refer to configured channels or podcasts; items without ref, with
     * unknown ids or of unknown type stay as they were. Called only after updateChannels, so both
     * maps are set.
     */
    private void maybeUpdateCurrentStreamInfoItems() {
        if (currentStreamInfoItems == null) return;

        for (StreamInfo streamInfo : currentStreamInfoItems) {
            if (streamInfo.ref == null) continue;

            Channel channel = null;
            Podcast podcast = null;
            if (StreamInfo.Ref.TYPE_CHANNEL.equals(streamInfo.ref.type)) {
                if (streamInfo.ref.id == null) continue;
                channel = currentChannels.get(streamInfo.ref.id);
            } else if (StreamInfo.Ref.TYPE_PODCAST.equals(streamInfo.ref.type)) {
                if (streamInfo.ref.id != null) {
                    podcast = currentPodcasts.get(streamInfo.ref.id);
                }
            } else {
                continue;
            }

            if (channel != null) {
                updateStreamInfoFromChannel(streamInfo, channel);
            } else if (podcast != null) {
                updateStreamInfoFromPodcast(streamInfo, podcast);
            }
        }
    }

    /**
     * Channel data overwrites url and text; extData keys are merged, so keys the channel no longer
     * has remain.
     */
    private void updateStreamInfoFromChannel(StreamInfo result, Channel channel) {
        result.url = channel.streamUrl;
        result.title = channel.title;
        result.subtitle = channel.subtitle;
        result.coverUrl = channel.imageUrl;
        if (channel.extData != null) {
            if (result.extData == null) result.extData = new HashMap<>();
            result.extData.putAll(channel.extData);
        }
    }

    /**
     * Podcast data changes only title and cover, keeping the chosen episode's url and subtitle.
     */
    private void updateStreamInfoFromPodcast(StreamInfo result, Podcast podcast) {
        result.title = podcast.title;
        result.coverUrl = podcast.imageUrl;

        if (podcast.extData != null) {
            if (result.extData == null) result.extData = new HashMap<>();
            result.extData.putAll(podcast.extData);
        }
    }

    /**
     * extra is replaced rather than merged, so the item then identifies this episode by guid, or
     * by url when the guid is empty.
     */
    private void updateStreamInfoFromPodcastEpisode(StreamInfo result, PodcastManager.Episode episode) {
        result.url = episode.url;
        result.subtitle = episode.title;

        result.extra = new HashMap<>();
        result.extra.put(StreamInfo.EXTRA_PODCAST_EPISODE_GUID, episode.guid);
        result.extra.put(StreamInfo.EXTRA_PODCAST_EPISODE_PUB_DATE, episode.pubDate);
    }

    /**
     * Builds both maps by walking the section items in order; the first item for an id wins and
     * later duplicates are skipped. Section item title, subtitle and image override the fields of
     * the Channel and Podcast objects from the configuration, which are changed in place.
     */
    private void updateChannels(ConfigurationData configurationData) {
        LinkedHashMap<Integer, Channel> newChannels = new LinkedHashMap<>();
        LinkedHashMap<Integer, Podcast> newPodcasts = new LinkedHashMap<>();
        for (Section section : configurationData.sections) {
            if (section.items == null) continue;

            for (SectionItem sectionItem : section.items) {
                if (sectionItem instanceof ChannelSectionItem) {
                    ChannelSectionItem channelSectionItem = (ChannelSectionItem) sectionItem;

                    if (channelSectionItem.id == null || newChannels.containsKey(channelSectionItem.id)) {
                        continue;
                    }

                    Channel channel = configurationData.channels.get(channelSectionItem.id);
                    // Channels without a stream URL, and podcasts without a feed URL below, are
                    // left out, so they never appear or start.
                    if (channel == null || TextUtils.isEmpty(channel.streamUrl)) continue;

                    if (channelSectionItem.title != null) channel.title = channelSectionItem.title;
                    if (channelSectionItem.subtitle != null) channel.subtitle = channelSectionItem.subtitle;
                    if (channelSectionItem.imageUrl != null) channel.imageUrl = channelSectionItem.imageUrl;

                    newChannels.put(channelSectionItem.id, channel);

                } else if (sectionItem instanceof PodcastSectionItem) {
                    PodcastSectionItem podcastSectionItem = (PodcastSectionItem) sectionItem;

                    if (podcastSectionItem.id == null || newPodcasts.containsKey(podcastSectionItem.id)) {
                        continue;
                    }

                    Podcast podcast = configurationData.podcasts.get(podcastSectionItem.id);
                    if (podcast == null || TextUtils.isEmpty(podcast.getFeedUrl())) continue;

                    podcast.id = podcastSectionItem.id;
                    if (podcastSectionItem.title != null) podcast.title = podcastSectionItem.title;
                    if (podcastSectionItem.subtitle != null) podcast.subtitle = podcastSectionItem.subtitle;
                    if (podcastSectionItem.imageUrl != null) podcast.imageUrl = podcastSectionItem.imageUrl;

                    newPodcasts.put(podcastSectionItem.id, podcast);
                } else if (sectionItem instanceof UnknownSectionItem) {
                    // Nothing to do currently
                }
            }
        }

        // Both maps are replaced at the end rather than filled in place.
        currentChannels = newChannels;
        currentPodcasts = newPodcasts;
    }

    /**
     * Always returns a list, empty for null or unparsable JSON; each pattern that fails to compile
     * is logged and skipped while the rest keep their order.
     */
    private static LinkedList<MacroPattern> prepareAdditionalMacrosFromJson(String json) {
        AdditionalMacro[] additionalMacrosItems;
        if (json != null) {
            try {
                additionalMacrosItems = Utility.GSON.fromJson(json, AdditionalMacro[].class);
            } catch (JsonSyntaxException ignored) {
                additionalMacrosItems = null;
            }
        } else {
            additionalMacrosItems = null;
        }

        LinkedList<MacroPattern> additionalMacros = new LinkedList<>();
        if (additionalMacrosItems != null && additionalMacrosItems.length > 0) {
            Pattern pattern;
            for (AdditionalMacro additionalMacro : additionalMacrosItems) {
                try {

                    pattern = Pattern.compile(additionalMacro.pattern);
                    additionalMacros.add(new MacroPattern(pattern, additionalMacro.replacement));

                    Log.d(TAG, String.format("prepareAdditionalMacrosFromJson - prepared pattern '%s' (replacement=%s)", additionalMacro.pattern, additionalMacro.replacement));
                } catch (PatternSyntaxException e) {
                    Log.w(TAG, String.format("prepareAdditionalMacrosFromJson - failed to prepare pattern '%s', ignoring", additionalMacro.pattern));
                }
            }
        }

        return additionalMacros;
    }

    /**
     * The legacy key is removed even when its JSON fails to parse, so conversion is tried once; a
     * parsed value becomes a one-item list at index 0.
     */
    private static void maybeUpgradeLegacyStreamInfo(SharedPreferences sharedPrefs) {
        final String legacyRawStreamInfo = sharedPrefs.getString(PREF_LAST_STREAM_INFO, null);
        if (legacyRawStreamInfo != null) {
            // Upgrade value
            SharedPreferences.Editor editor = sharedPrefs.edit();
            try {
                final StreamInfo streamInfo = Utility.GSON.fromJson(legacyRawStreamInfo, StreamInfo.class);
                editor
                        .putString(PREF_LAST_STREAM_INFO_ITEMS, Utility.GSON.toJson(new StreamInfo[]{streamInfo}))
                        .putInt(PREF_LAST_STREAM_INFO_INDEX, 0);
            } catch (JsonSyntaxException e) {
                // Ignore
            }

            editor.remove(PREF_LAST_STREAM_INFO).apply();
        }
    }

    /**
     * Base class for the playback modes of the service.
     */
    public static abstract class ModeManager {

        /**
         * Written only by the mode manager; the service reads it together with playWhenReady to
         * derive the reported state.
         */
        int state = PLAYER_STATE_STOPPED;

        /**
         * The private constructor limits subclasses to classes nested in StreamService.
         */
        private ModeManager() { }

        /** Called when the engine is supposed to receive updates from the service. */
        public void activate() { }

        /** Called once when the engine is supposed to stop receiving updates from the service. */
        public void deactivate() { }

        public void destroy() { }

        /** Called immediately after creation. */
        public void prepare() { }

        public void onConfiguration(ConfigurationData configurationData) { }

        public abstract void startPlayback();
        public abstract void pausePlayback();
        public abstract void stopPlayback();

        /** Handle an incoming intent, return true if handled or false */
        public boolean handleIntent(Intent intent) {
            return false;
        }

        public abstract long getAvailablePlaybackActions();
        public abstract void setMaxAudioBitrate(int maxAudioBitrate);
        public abstract void setVolume(float volume);

        public void updateMediaMetadataBuilder(MediaMetadataCompat.b_2 metadataBuilder) {}
        public void updatePlaybackStateBuilder(PlaybackStateCompat.d stateBuilder) {}
        public void updateNotificationBuilder(NotificationCompat.Builder notificationBuilder, List<Integer> compactViewActions) {}
    }

    /**
     * Plays streams with the internal player.
     */
    public class InternalModeManager extends ModeManager implements Player.Listener {

        /**
         * Created in the constructor with this mode manager as its listener, so player events
         * arrive in onPrepared, onCompletion, onError and onPlaybackMetaChanged.
         */
        private final Player player;

        /**
         * Both locks are taken on the first start and released in stopPlayback, keeping CPU and
         * Wi-Fi awake while streaming.
         */
        private final PowerManager.WakeLock wakeLock;
        private final WifiManager.WifiLock wifiLock;

        /** Set to true when playing was requested, but no URL was available when the request was received. */
        private boolean waitingForUrl= false;

        public InternalModeManager() {
            this.wakeLock = ((PowerManager) StreamService.this.getApplicationContext().getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + "WakeLock");
            this.wifiLock = ((WifiManager) StreamService.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock(TAG + "WifiLock");
            this.player =  new ExoPlayerImpl(StreamService.this, this);
        }

        /**
         * Sets the session flags, car and wear slot extras and the callback each time it runs,
         * which is on every updateActiveMode and on most intents.
         */
        @Override
        public void activate() {
            super.activate();

            mediaSession.a.a.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            // Add reservations for car slots
            Bundle mediaSessionExtras = new Bundle();
            CarHelper.setSlotReservationFlags(mediaSessionExtras, false, false, false);
            WearHelper.setSlotReservationFlags(mediaSessionExtras, false, false);
            mediaSession.a.a.setExtras(mediaSessionExtras);

            // Set MediaSession callbacks
            MediaSessionCompat.c_2 sessionImpl = mediaSession.a;
            sessionImpl.g(mediaSessionCallback, new Handler());
        }

        /**
         * Deactivation stops playback, which also publishes a stopped state.
         */
        @Override
        public void deactivate() {
            super.deactivate();
            stopPlayback();
        }

        @Override
        public void destroy() {
            super.destroy();
            abandonFocus();
        }

        @Override
        public void onConfiguration(ConfigurationData configurationData) {
            super.onConfiguration(configurationData);
            updateWebSocket();
        }

        /**
         * For podcasts, PodcastManager says whether other episodes exist; for other items, whether
         * the list holds more than one entry.
         */
        private boolean hasCurrentPlaylist() {
            // Has podcast / has playlist
            final StreamInfo streamInfo = getCurrentStreamInfo();

            if (streamInfo != null) {
                if (streamInfo.isPodcast()) {
                    final String guidOrUrl = streamInfo.getPodcastEpisodeGuidOrUrl();
                    if (guidOrUrl == null) return false;

                    return podcastManager.hasOtherEpisodes(streamInfo.ref.id, guidOrUrl);
                } else {
                    return currentStreamInfoItems.length > 1;
                }
            }

            return false;
        }

        /**
         * Play, pause and stop are always offered; skip actions only with a playlist.
         */
        @Override
        public long getAvailablePlaybackActions() {
            long actions = PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_STOP;

            if (hasCurrentPlaylist()) {
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
            }

            return actions;
        }

        @Override
        public void setVolume(float volume) {
            player.setVolume(volume);
        }

        /**
         * Selects the current channel on the web socket only while loading or playing a channel
         * whose configuration has a playlist; every other case unselects.
         */
        void updateWebSocket() {
            final boolean requestWebSocketUpdates;
            if (this.state == PLAYER_STATE_LOADING
                    || (this.state == PLAYER_STATE_PLAYING && playWhenReady)) {
                // Only request web socket updates when there's a playlist for the current channel
                final StreamInfo streamInfo = getCurrentStreamInfo();
                if (streamInfo.ref != null
                        && StreamInfo.Ref.TYPE_CHANNEL.equals(streamInfo.ref.type)
                        && streamInfo.ref.id != null
                        && currentChannels != null) {
                    final Channel channel = currentChannels.get(streamInfo.ref.id);
                    if (channel != null && channel.hasPlaylist) {
                        requestWebSocketUpdates = true;
                        webSocketManager.selectChannel(streamInfo.ref.id);
                    } else {
                        requestWebSocketUpdates = false;
                    }
                } else {
                    requestWebSocketUpdates = false;
                }
            } else {
                requestWebSocketUpdates = false;
            }

            if (!requestWebSocketUpdates) {
                webSocketManager.unselectChannel();
            }
        }

        /**
         * Moves LOADING to PLAYING once the player is ready; a repeat call while PLAYING is
         * ignored.
         */
        @Override
        public void onPrepared() {
            Log.d(TAG, "onPrepared() - duration=" + player.getDuration() + "ms");
            if (this.state == PLAYER_STATE_PLAYING) {
                // Nothing to do. Media player already started
                return;
            }
            this.state = PLAYER_STATE_PLAYING;
            updatePlaybackState();
            triggerStreamStateUpdate();
        }

        /**
         * A finished item advances like skip-next; with nothing to advance to, playback stops.
         */
        @Override
        public void onCompletion() {
            final boolean didStartNext = maybeStartNextStreamInfo(1);
            Log.d(TAG, "onCompletion - didStartNext=" + didStartNext);
            if (!didStartNext) {
                stopPlayback();
            }
        }

        /**
         * Errors stop without setting stoppedByUser, so a stopped notification can remain.
         */
        @Override
        public void onError(String error) {
            Log.e(TAG, "onError: " + error);
            stopPlayback();
        }

        @Override
        public void onPlaybackMetaChanged(Map<String, Object> newPlaybackMeta) {
            currentPlaybackMeta = newPlaybackMeta;
            triggerStreamStateUpdate();
        }

        private final MediaSessionCompat.a_2 mediaSessionCallback = new BaseMediaSessionCallback();

        /**
         * Three cases by state: PLAYING and paused resumes after regaining focus, LOADING
         * continues only a start that waited for a URL, and STOPPED begins a new load.
         */
        @Override
        public void startPlayback() {
            if (this.state == PLAYER_STATE_PLAYING) {
                if (!playWhenReady) {
                    if (!requestFocus()) {
                        Log.w(TAG, "startPlayback - state == STATE_PLAYING and playWhenReady == false, but focus NOT granted");
                        return;
                    }

                    playWhenReady = true;
                    Log.d(TAG, "startPlayback - state == STATE_PLAYING and playWhenReady == false, calling player.start()");
                    player.start();
                    updatePlaybackState();
                    triggerStreamStateUpdate();
                    updateWebSocket();
                }
                return;
            }

            if (this.state == PLAYER_STATE_LOADING) {
                final StreamInfo streamInfo = getCurrentStreamInfo();
                // A second start while loading is ignored unless it was waiting for a URL that is
                // now set; onPodcastPrepared takes this path.
                if (!waitingForUrl || streamInfo == null || streamInfo.url == null) {
                    Log.w(TAG, "startPlayback - doing nothing, was not waiting for url");
                    return;
                }

                waitingForUrl = false;
                Log.d(TAG, "startPlayback - waitingForUrl is true, continuing with prepareAndStartPlayer(...)");
                prepareAndStartPlayer(streamInfo.url);
                return;
            }

            final StreamInfo streamInfo = getCurrentStreamInfo();
            if (streamInfo == null) {
                Log.w(TAG, "startPlayback - doing nothing, streamInfo is null");
                updateUI();
                return;
            }

            if (!requestFocus()) {
                Log.w(TAG, "startPlayback - state != STATE_PLAYING and focus NOT granted");
                return;
            }

            // playWhenReady and LOADING are set before the UI update, so listeners see loading at
            // once.
            playWhenReady = true;
            this.state = PLAYER_STATE_LOADING;

            updateUI();
            updateWebSocket();

            // A podcast item without url waits here; onPodcastPrepared fills the url and calls
            // startPlayback again.
            if (streamInfo.url != null) {
                prepareAndStartPlayer(streamInfo.url);
            } else {
                waitingForUrl = true;
                Log.w(TAG, "startPlayback - url was null, waiting for url");
            }

            if (!wakeLock.isHeld()) wakeLock.acquire();
            if (!wifiLock.isHeld()) wifiLock.acquire();
        }

        /**
         * Only a prepared, running stream pauses; a loading or stopped player is stopped instead.
         */
        @Override
        public void pausePlayback() {
            if (this.state == PLAYER_STATE_PLAYING) {
                if (playWhenReady) {
                    playWhenReady = false;

                    // Streams without a known duration are stopped instead of paused
                    if (player.getDuration() == -1L) {
                        stopPlayback();
                        return;
                    }

                    player.pause();
                    // Posted to the main handler so the web socket update runs after the current
                    // call returns.
                    mainHandler.post(this::updateWebSocket);
                    triggerStreamStateUpdate();
                }

                updatePlaybackState();
            } else {
                stopPlayback();
            }
        }

        /**
         * updatePlaybackState runs even when already stopped, so stop paths always refresh the
         * session and notification.
         */
        @Override
        public void stopPlayback() {
            if (this.state == PLAYER_STATE_PLAYING
                    || this.state == PLAYER_STATE_LOADING) {
                this.state = PLAYER_STATE_STOPPED;
                waitingForUrl = false;
                player.stop();

                if (wifiLock.isHeld()) wifiLock.release();
                if (wakeLock.isHeld()) wakeLock.release();

                mainHandler.post(this::updateWebSocket);
                triggerStreamStateUpdate();
            }
            updatePlaybackState();
        }

        /**
         * Rewrites macros, then may add the skip-ads parameter. Example with a 60000 ms duration:
         * a start at 100000 records the check; a start at 130000 gives 70000, below 100000, so the
         * parameter is appended with ? or &; a start at 170000 records again and adds nothing.
         */
        private void prepareAndStartPlayer(String url) {
            url = replaceUrlMacros(url);

            if (skipStreamAdsSkipDuration != null) {
                final long currentTime = SystemClock.elapsedRealtime();
                // The query parameter is non-null here because it is set together with the
                // duration; a URL that already contains it is left as is and the check time is not
                // updated.
                boolean isSkipStreamAdsQueryParamPresent = url.contains(skipStreamAdsQueryParam);
                if (isSkipStreamAdsQueryParamPresent || currentTime - skipStreamAdsSkipDuration < lastSkipStreamCheck) {
                    if (!isSkipStreamAdsQueryParamPresent) {
                        url = url + (url.contains("?") ? "&" : "?") + skipStreamAdsQueryParam;
                    }
                } else {
                    lastSkipStreamCheck = currentTime;
                }
            }

            Log.d(TAG, "prepareAndStartPlayer - preparing player");

            // The rewritten URL is passed to the player and started; onPrepared later moves the
            // state to PLAYING.
            player.setDataSource(Uri.parse(url));
            player.start();
        }

        @Override
        public void setMaxAudioBitrate(int maxAudioBitrate) {
            player.setMaxAudioBitrate(maxAudioBitrate);
        }

        /**
         * Example: with a playlist the actions are previous, play or pause, next with compact
         * indices 0, 1, 2; without one only play or pause is added, at index 0.
         */
        @Override
        public void updateNotificationBuilder(NotificationCompat.Builder builder, List<Integer> compactViewActions) {
            int actionIndex = 0;
            final boolean enableSkipToPrevious = hasCurrentPlaylist();
            if (enableSkipToPrevious) {
                builder.addAction(
                        new NotificationCompat.Action(getResources().getIdentifier("ic_skip_previous_white_24dp", "drawable", getPackageName()),
                                "Vorheriger Track",
                                MediaButtonReceiver.a(StreamService.this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                        )
                );
                // 0
                compactViewActions.add(actionIndex++);
            }

            if (this.state == PLAYER_STATE_LOADING
                    || (this.state == PLAYER_STATE_PLAYING && playWhenReady)) {
                builder.addAction(
                        new NotificationCompat.Action(getResources().getIdentifier("ic_pause_white_24dp", "drawable", getPackageName()),
                                "Pause",
                                MediaButtonReceiver.a(StreamService.this, PlaybackStateCompat.ACTION_PAUSE)
                        )
                );
            } else {
                builder.addAction(
                        new NotificationCompat.Action(getResources().getIdentifier("ic_play_arrow_white_24dp", "drawable", getPackageName()),
                                "Play",
                                MediaButtonReceiver.a(StreamService.this, PlaybackStateCompat.ACTION_PLAY)
                        )
                );
            }

            // 1 or 0
            compactViewActions.add(actionIndex++);

            if (enableSkipToPrevious) {
                builder.addAction(
                        new NotificationCompat.Action(getResources().getIdentifier("ic_skip_next_white_24dp", "drawable", getPackageName()),
                                "N\u00e4chster Track",
                                MediaButtonReceiver.a(StreamService.this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                        )
                );

                // 1 or 2
                compactViewActions.add(actionIndex++);
            }
        }
    }

    /**
     * Maps session transport controls to the same start, pause, stop and skip paths the intents
     * use.
     */
    public class BaseMediaSessionCallback extends MediaSessionCompat.a_2 {

        private BaseMediaSessionCallback() { }

        @Override
        public void onPlay() {
            Log.d(TAG, "mediaSessionCallback - onPlay()");

            startPlayer();
        }

        @Override
        public void onPause() {
            Log.d(TAG, "mediaSessionCallback - onPause()");

            maybePausePlayer();
        }

        @Override
        public void onStop() {
            Log.d(TAG, "mediaSessionCallback - onStop()");

            stoppedByUser = true;
            maybeStopPlayer();
        }

        /**
         * The skip result is ignored; with nothing to skip to, playback is left as it was.
         */
        @Override
        public void onSkipToNext() {
            Log.d(TAG, "mediaSessionCallback - onSkipToNext()");

            stoppedByUser = false;
            maybeStartNextStreamInfo(1);
        }

        @Override
        public void onSkipToPrevious() {
            Log.d(TAG, "mediaSessionCallback - onSkipToPrevious()");

            stoppedByUser = false;
            maybeStartNextStreamInfo(-1);
        }

        /**
         * Case-insensitive substring match on channel titles in configuration order; the first
         * match starts, and no match pauses.
         */
        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            if (TextUtils.isEmpty(query)) {
                Log.d(TAG, "mediaSessionCallback - onPlayFromSearch - query is empty");
                startAnyPlayer();
            } else if (currentChannels == null) {
                Log.d(TAG, "mediaSessionCallback - onPlayFromSearch - channels are null");
            } else {
                String lowerCaseQuery = query.toLowerCase();

                for (Map.Entry<Integer, Channel> channelEntry : currentChannels.entrySet()) {
                    final String channelTitle = channelEntry.getValue().title;
                    if (channelTitle != null && channelTitle.toLowerCase().contains(lowerCaseQuery)) {
                        Log.d(TAG, String.format("mediaSessionCallback - onPlayFromSearch - query=%s, found channel %d", lowerCaseQuery, channelEntry.getKey()));
                        maybeStartChannel(channelEntry.getKey());
                        return;
                    }
                }

                Log.d(TAG, String.format("mediaSessionCallback - onPlayFromSearch - query=%s, did not find channel", lowerCaseQuery));

                maybePausePlayer();
            }
        }

        /**
         * Only IDs whose first part is the channel segment are started; anything else, or an
         * unknown channel id, is logged and ignored.
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            if (currentChannels == null) {
                Log.d(TAG, "mediaSessionCallback - onPlayFromMediaId - channels are null");
                return;
            }

            String[] mediaIdParts = MediaIDHelper.getHierarchy(mediaId);
            if (mediaIdParts.length >= 2 && MEDIA_ID_CHANNEL.equals(mediaIdParts[0])) {
                int channelId = Integer.parseInt(mediaIdParts[1]);
                if (maybeStartChannel(channelId)) {
                    return;
                }
            }

            Log.d(TAG, "mediaSessionCallback - onPlayFromMediaId - nothing to do");
        }
    }

    /**
     * Disallowed callers get the empty root, for which onLoadChildren returns no items; allowed
     * callers get __ROOT__, the id onConfiguration passes to notifyChildrenChanged.
     */
    @Override
    public e_2 onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        Log.d(TAG, String.format("onGetRoot - clientPackageName=%s, clientUid=%s, rootHints=%s", clientPackageName, clientUid, rootHints));

        if (!packageValidator.isCallerAllowed(this, clientPackageName, clientUid)) {
            // If the request comes from an untrusted package, return an empty browser root.
            // If you return null, then the media browser will not be able to connect and
            // no further calls will be made to other media browsing methods.
            Log.i(TAG, String.format("onGetRoot - Browsing NOT ALLOWED for unknown caller. %s", clientPackageName));
            return new e_2(null, "__EMPTY_ROOT__");
        }

        CarHelper.isValidCarPackage(clientPackageName);

        return new e_2(null, "__ROOT__");
    }

    /**
     * Any parent other than the empty root gets the flat channel list, so channels have no
     * browsable children.
     */
    @Override
    public void onLoadChildren(String parentMediaId, l_2<List<MediaBrowserCompat.MediaItem>> result) {
        Log.d(TAG, String.format("onLoadChildren - parentMediaId=%s", parentMediaId));

        if ("__EMPTY_ROOT__".equals(parentMediaId)) {
            result.d(new ArrayList<MediaBrowserCompat.MediaItem>());
        } else {
            final List<MediaBrowserCompat.MediaItem> items = currentChannels != null ?
                    getChannelMediaItems() :
                    new ArrayList<MediaBrowserCompat.MediaItem>();
            result.d(items);

            // The initial Long.MIN_VALUE keeps this true until the first configuration arrives;
            // afterwards a refresh is requested once it is over an hour old.
            if (SystemClock.elapsedRealtime() - UPDATE_CONFIGURATION_INTERVAL > lastRemoteConfigurationUpdate) {
                webSocketManager.ensureLatestConfiguration();
            }
        }
    }

    /**
     * Gain resumes a stream paused by a transient loss, permanent loss stops, and a duckable loss
     * only lowers the volume.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                audioFocus = AudioFocus.Focused;
                updateBaseVolume();
                if (resumeOnFocusGain) {
                    resumeOnFocusGain = false;
                    startPlayer();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                audioFocus = AudioFocus.NoFocusNoDuck;
                // Permanent loss stops playback and, through maybeStopPlayer, clears
                // resumeOnFocusGain.
                maybeStopPlayer();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                audioFocus = AudioFocus.NoFocusCanDuck;
                updateBaseVolume();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                audioFocus = AudioFocus.NoFocusTransient;
                // Only an active stream is paused and marked for resume; a stream already paused
                // stays paused when focus returns.
                if (currentModeManager.state == PLAYER_STATE_LOADING
                        || (currentModeManager.state == PLAYER_STATE_PLAYING && playWhenReady)) {
                    resumeOnFocusGain = fadeOutTimer == null; // Only resume if we're not fading out
                    maybePausePlayer();
                }
                // Transient loss sets baseVolume back to 1.0, since only the duck state lowers it.
                updateBaseVolume();
                break;

            default:
                return;
        }
    }

}
