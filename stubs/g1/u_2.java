// Stand-in for ExoPlayer 2.15.1 (AnalyticsListener), which no reachable registry serves: the
// callbacks that ExoPlayerImpl's analytics listener overrides, as no-ops.
package g1;

/** Hears a player's analytics events, each with the time (a_2) it happened. */
public interface u_2 {
    /** When an event happened. */
    final class a_2 {
        /**
         * ExoPlayer's EventTime also carries the timeline, window index, media period id and
         * playback positions. This stub keeps only the elapsed-realtime stamp that t_2.H() takes.
         */
        public final long realtimeMs;

        public a_2(long realtimeMs) {
            this.realtimeMs = realtimeMs;
        }
    }

    /** The events of one onEvents call. */
    final class b_2 {
    }

    default void onAudioCodecError(a_2 eventTime, Exception audioCodecError) {
    }

    default void onAudioDecoderInitialized(a_2 eventTime, String decoderName, long initializedTimestampMs) {
    }

    default void onAudioDecoderInitialized(a_2 eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    default void onAudioDecoderReleased(a_2 eventTime, String decoderName) {
    }

    default void onAudioDisabled(a_2 eventTime, i1.d decoderCounters) {
    }

    default void onAudioEnabled(a_2 eventTime, i1.d decoderCounters) {
    }

    default void onAudioInputFormatChanged(a_2 eventTime, f1.x_2 format) {
    }

    default void onAudioInputFormatChanged(a_2 eventTime, f1.x_2 format, i1.g_2 decoderReuseEvaluation) {
    }

    default void onAudioPositionAdvancing(a_2 eventTime, long playoutStartSystemTimeMs) {
    }

    default void onAudioSinkError(a_2 eventTime, Exception audioSinkError) {
    }

    default void onAudioUnderrun(a_2 eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
    }

    default void onAvailableCommandsChanged(a_2 eventTime, f1.m0_2.a_2 availableCommands) {
    }

    default void onBandwidthEstimate(a_2 eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
    }

    default void onDecoderDisabled(a_2 eventTime, int trackType, i1.d decoderCounters) {
    }

    default void onDecoderEnabled(a_2 eventTime, int trackType, i1.d decoderCounters) {
    }

    default void onDecoderInitialized(a_2 eventTime, int trackType, String decoderName, long initializedTimestampMs) {
    }

    default void onDecoderInputFormatChanged(a_2 eventTime, int trackType, f1.x_2 format) {
    }

    default void onDownstreamFormatChanged(a_2 eventTime, h2.n mediaLoadData) {
    }

    default void onDrmKeysLoaded(a_2 eventTime) {
    }

    default void onDrmKeysRemoved(a_2 eventTime) {
    }

    default void onDrmKeysRestored(a_2 eventTime) {
    }

    default void onDrmSessionAcquired(a_2 eventTime) {
    }

    default void onDrmSessionAcquired(a_2 eventTime, int state) {
    }

    default void onDrmSessionManagerError(a_2 eventTime, Exception error) {
    }

    default void onDrmSessionReleased(a_2 eventTime) {
    }

    default void onDroppedVideoFrames(a_2 eventTime, int droppedFrames, long elapsedMs) {
    }

    /**
     * The events object here is empty. ExoPlayer's Events can be asked, through contains(), size()
     * and get(), which events happened in the call; this one cannot.
     */
    default void onEvents(f1.m0_2 player, b_2 events) {
    }

    default void onIsLoadingChanged(a_2 eventTime, boolean isLoading) {
    }

    default void onIsPlayingChanged(a_2 eventTime, boolean isPlaying) {
    }

    default void onLoadCanceled(a_2 eventTime, h2.k_2 loadEventInfo, h2.n mediaLoadData) {
    }

    default void onLoadCompleted(a_2 eventTime, h2.k_2 loadEventInfo, h2.n mediaLoadData) {
    }

    default void onLoadError(a_2 eventTime, h2.k_2 loadEventInfo, h2.n mediaLoadData, java.io.IOException error, boolean wasCanceled) {
    }

    default void onLoadStarted(a_2 eventTime, h2.k_2 loadEventInfo, h2.n mediaLoadData) {
    }

    default void onLoadingChanged(a_2 eventTime, boolean isLoading) {
    }

    default void onMediaItemTransition(a_2 eventTime, f1.a0_2 mediaItem, int reason) {
    }

    default void onMediaMetadataChanged(a_2 eventTime, f1.b0_2 mediaMetadata) {
    }

    default void onMetadata(a_2 eventTime, y1.a_2 metadata) {
    }

    default void onPlayWhenReadyChanged(a_2 eventTime, boolean playWhenReady, int reason) {
    }

    default void onPlaybackParametersChanged(a_2 eventTime, f1.l0_2 playbackParameters) {
    }

    default void onPlaybackStateChanged(a_2 eventTime, int state) {
    }

    default void onPlaybackSuppressionReasonChanged(a_2 eventTime, int playbackSuppressionReason) {
    }

    default void onPlayerError(a_2 eventTime, f1.j0_2 error) {
    }

    default void onPlayerReleased(a_2 eventTime) {
    }

    default void onPlayerStateChanged(a_2 eventTime, boolean playWhenReady, int playbackState) {
    }

    default void onPositionDiscontinuity(a_2 eventTime, int reason) {
    }

    default void onPositionDiscontinuity(a_2 eventTime, f1.m0_2.d oldPosition, f1.m0_2.d newPosition, int reason) {
    }

    default void onRenderedFirstFrame(a_2 eventTime, Object output, long renderTimeMs) {
    }

    default void onSeekProcessed(a_2 eventTime) {
    }

    default void onSkipSilenceEnabledChanged(a_2 eventTime, boolean skipSilenceEnabled) {
    }

    default void onStaticMetadataChanged(a_2 eventTime, java.util.List metadataList) {
    }

    default void onSurfaceSizeChanged(a_2 eventTime, int width, int height) {
    }

    default void onTimelineChanged(a_2 eventTime, int reason) {
    }

    default void onTracksChanged(a_2 eventTime, h2.k0_2 trackGroups, y2.h_2 trackSelections) {
    }

    default void onUpstreamDiscarded(a_2 eventTime, h2.n mediaLoadData) {
    }

    default void onVideoCodecError(a_2 eventTime, Exception videoCodecError) {
    }

    default void onVideoDecoderInitialized(a_2 eventTime, String decoderName, long initializedTimestampMs) {
    }

    default void onVideoDecoderInitialized(a_2 eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    default void onVideoDecoderReleased(a_2 eventTime, String decoderName) {
    }

    default void onVideoDisabled(a_2 eventTime, i1.d decoderCounters) {
    }

    default void onVideoEnabled(a_2 eventTime, i1.d decoderCounters) {
    }

    default void onVideoFrameProcessingOffset(a_2 eventTime, long totalProcessingOffsetUs, int frameCount) {
    }

    default void onVideoInputFormatChanged(a_2 eventTime, f1.x_2 format) {
    }

    default void onVideoInputFormatChanged(a_2 eventTime, f1.x_2 format, i1.g_2 decoderReuseEvaluation) {
    }

    default void onVideoSizeChanged(a_2 eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    default void onVideoSizeChanged(a_2 eventTime, b3.o_2 videoSize) {
    }

    default void onVolumeChanged(a_2 eventTime, float volume) {
    }
}
