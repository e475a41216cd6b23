// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package f1;

/** The player: its available commands (a_2), event listener (b_2), events (c_2) and positions (d). */
public interface m0_2 {
    final class a_2 {
    }

    final class c_2 {
    }

    final class d {
    }

    /** Hears the player; only onPlaybackStateChanged and onPlayerError are sent here. */
    interface b_2 {
        default void onAvailableCommandsChanged(a_2 availableCommands) {
        }

        default void onEvents(m0_2 player, c_2 events) {
        }

        default void onIsLoadingChanged(boolean isLoading) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onMediaItemTransition(a0_2 mediaItem, int reason) {
        }

        default void onMediaMetadataChanged(b0_2 mediaMetadata) {
        }

        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        }

        default void onPlaybackParametersChanged(l0_2 playbackParameters) {
        }

        /** 1 idle, 2 buffering, 3 ready, 4 ended. */
        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        }

        default void onPlayerError(j0_2 error) {
        }

        default void onPlayerErrorChanged(j0_2 error) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPositionDiscontinuity(d oldPosition, d newPosition, int reason) {
        }

        default void onSeekProcessed() {
        }

        default void onStaticMetadataChanged(java.util.List metadataList) {
        }

        default void onTimelineChanged(w0_2 timeline, int reason) {
        }

        default void onTracksChanged(h2.k0_2 trackGroups, y2.h_2 trackSelections) {
        }
    }
}
