/*
 * Implements Player over a u0_2 instance that is built lazily by start() from the stored uri and
 * torn down by maybeRelease(). setDataSource, stop and onPlayerError all release it, so after any
 * of them only another start() rebuilds playback, still using the last uri. The class adds itself
 * to the player's listener lists and also adds an anonymous u_2 listener; of all these callbacks,
 * only playback-state changes, errors, track changes and audio input format changes do anything,
 * and they forward to the Player.Listener as onPrepared, onCompletion, onError and
 * onPlaybackMetaChanged. maxAudioBitrate outlives each player and is written into the track
 * selector's parameters on every build and on each change while a player exists.
 */
package com.draberia.cordova.plugins.radioportal;

import a3.y_2;

import android.content.Context;
import android.media.AudioTrack;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import b3.o_2;

import f1.a0_2;
import f1.b0_2;
import f1.d;
import f1.j0_2;
import f1.k0_2;
import f1.l0_2;
import f1.m0_2;
import f1.r_2;
import f1.u0_2;
import f1.v0_2;
import f1.v_2;
import f1.w0_2;
import f1.x_2;

import g1.t_2;
import g1.u_2;

import h2.n;
import h2.p_2;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

class ExoPlayerImpl implements Player, b3.j_2, h1.f_2,
		o2.j_2,
		y1.e_2, j1.b_2, m0_2.b_2
{
	/**
	 * Used only in start(), to build the track selector and the player builder.
	 */
	private final Context context;
	/**
	 * Null whenever no playback is built; start() sets it and maybeRelease() clears it, and the
	 * public methods test it before use.
	 */
	private u0_2 player;
	/**
	 * Receives the forwarded events; maybeRelease() also sends it null metadata.
	 */
	private final Player.Listener listener;
	/**
	 * Starts at Integer.MAX_VALUE and is kept across releases, so a value set before start() still
	 * takes effect when the player is built.
	 */
	private int maxAudioBitrate = Integer.MAX_VALUE;
	/**
	 * maybeRelease() leaves this untouched, so start() after stop() or an error plays the same uri
	 * again; start() does nothing while it is null.
	 */
	private Uri uri;
	/**
	 * Created and dropped together with player; updateTrackSelectorParameters() reads it without a
	 * null check, so that method may run only while a player exists.
	 */
	private y2.c_2 trackSelector;

	// releases the player and everything it holds
	private void maybeRelease() {
		// Does nothing without a player, so stop, setDataSource and the error handler can all call
		// it even when nothing is built.
		if (player != null) {
			listener.onPlaybackMetaChanged(null);
			u0_2 player = this.player;
			player.w();
			// The AudioTrack in q is released here by hand only when y_2.a is below 21.
			if (y_2.a < 21) {
				AudioTrack audioTrack = player.q;
				if (audioTrack != null) {
					audioTrack.release();
					player.q = null;
				}
			}
			player.k.a();
			v0_2 volumeManager = player.m;
			v0_2.b_2 volumeReceiver = volumeManager.e;
			if (volumeReceiver != null) {
				// A RuntimeException from unregistering is logged and swallowed so teardown
				// carries on, and the field is cleared either way.
				try {
					volumeManager.a.unregisterReceiver(volumeReceiver);
				} catch (RuntimeException e) {
					a3.a_2.u("StreamVolumeManager", "Error unregistering stream volume receiver", e);
				}
				volumeManager.e = null;
			}
			f1.c_2 controller = player.l;
			controller.c = null;
			controller.a();
			r_2 internalPlayer = player.d_3;
			// The identity hash in hex only tags the log line below.
			String instanceId = Integer.toHexString(System.identityHashCode(internalPlayer));
			String deviceInfo = y_2.e;
			HashSet<String> modules = v_2.a;
			String moduleNames;
			// v_2.b is read while holding the v_2 class lock.
			synchronized (v_2.class) {
				moduleNames = v_2.b;
			}
			Log.i("ExoPlayerImpl", "Release " + instanceId + " [ExoPlayerLib/2.15.1] [" + deviceInfo + "] [" + moduleNames + "]");
			// When g.z() is false, event 11 is queued and flushed to the listeners before the next
			// line shuts that listener set down.
			if (!internalPlayer.g.z()) {
				a3.k_2 internalListeners = internalPlayer.h;
				internalListeners.b(11, new w.b_2(3));
				internalListeners.a();
			}
			internalPlayer.h.c();
			internalPlayer.f.b();
			t_2 internalCollector = internalPlayer.n;
			if (internalCollector != null) {
				internalPlayer.p.h(internalCollector);
			}
			// The state is replaced twice in a row, each from the one before; then q takes the
			// value of s and r goes to 0.
			k0_2 idleState = internalPlayer.y.f(1);
			internalPlayer.y = idleState;
			k0_2 resetState = idleState.a(idleState.b);
			internalPlayer.y = resetState;
			resetState.q = resetState.s;
			internalPlayer.y.r = 0L;
			t_2 eventCollector = player.j;
			u_2.a_2 eventTime = eventCollector.H();
			// Event 1036 is stored in the collector's map j before it is dispatched through M, and
			// then a task is posted to the collector's handler m.
			eventCollector.j.put(1036, eventTime);
			eventCollector.M(eventTime, 1036, new g1.k_2(eventTime, 0));
			a3.h_2 handler = eventCollector.m;
			a3.a_2.i(handler);
			handler.i(new androidx.activity.b_2(5, eventCollector));
			Surface surface = player.s;
			if (surface != null) {
				surface.release();
				player.s = null;
			}
			// Player and track selector are cleared last; every later null check then sees no
			// playback, and the next start() builds a fresh pair.
			player.y = Collections.emptyList();
			this.player = null;
			trackSelector = null;
		}
	}

	/**
	 * Copies the selector's current parameters into a builder, overrides p with maxAudioBitrate
	 * and swaps the result in atomically with getAndSet. The invalidation listener's m.f(10) runs
	 * only when the previous value is not equal to the new one, so setting the same bitrate twice
	 * notifies once. When no listener is attached to trackSelector.a, the new parameters are still
	 * stored.
	 */
	private void updateTrackSelectorParameters() {
		y2.c_2 trackSelector = this.trackSelector;
		y2.c_2.c_3 parameters = trackSelector.d.get();
		y2.c_2.d selectorParameters = new y2.c_2.d(parameters);

		selectorParameters.p = this.maxAudioBitrate;

		y2.c_2.c_3 newParameters = new y2.c_2.c_3(selectorParameters);

		boolean changed = !trackSelector.d.getAndSet(newParameters).equals(newParameters);

		if (changed) {
			y2.k_2.a_2 invalidationListener = trackSelector.a;
			if (invalidationListener != null) {
				((f1.u_2)invalidationListener).m.f(10);
			}
		}
	}

	/**
	 * With no player the bitrate is only stored; start() applies it right after building the
	 * player.
	 */
	@Override
	public void setMaxAudioBitrate(int maxAudioBitrate) {
		this.maxAudioBitrate = maxAudioBitrate;
		if(player != null) {
			updateTrackSelectorParameters();
		}
	}

	/**
	 * Any current playback is torn down first; the new uri plays only once start() is called.
	 */
	@Override
	public void setDataSource(Uri uri) {
		maybeRelease();
		this.uri = uri;
	}

	/**
	 * Does nothing without a player or when the value equals player.w, so repeated calls with the
	 * same volume notify no one. The value passed to s is player.l.g times the new volume; for
	 * example 0.5 and 0.8 give 0.4.
	 */
	@Override
	public void setVolume(float volume) {
		u0_2 player = this.player;
		if(player != null) {
			player.w();
			float clampedVolume = y_2.h(volume, 0.0F, 1.0F);
			if (player.w != clampedVolume) {
				player.w = clampedVolume;
				player.s(1, 2, player.l.g * clampedVolume);
				player.j.onVolumeChanged(clampedVolume);
				for (h1.f_2 audioListener : player.f) {
					audioListener.onVolumeChanged(clampedVolume);
				}
			}
		}
	}

	/**
	 * The first call after a release builds the player, registers listeners, sets the media item
	 * and prepares it. Every call, the first included, then ends in v(..., true) at the bottom, so
	 * calling start() on a paused player resumes it without rebuilding anything.
	 */
	@Override
	public void start() {
		if (uri == null) {
			return;
		}
		if (player == null) {
			trackSelector = new y2.c_2(context);
			u0_2.a_2 builder = new u0_2.a_2(context);
			// builder.q is checked and then set to true before the builder is handed to the u0_2
			// constructor.
			a3.a_2.h(!builder.q);
			builder.d_3 = trackSelector;
			a3.a_2.h(!builder.q);
			builder.q = true;
			player = new u0_2(builder);
			// Must follow construction, because it dereferences trackSelector and may notify
			// through the listener the player attached to it.
			updateTrackSelectorParameters();
			// register this instance as listener
			player.f.add(this);
			// The same object goes into five listener lists, one for each listener type the class
			// implements.
			player.e.add(this);
			player.g.add(this);
			player.h.add(this);
			player.i.add(this);
			a3.k_2 playerListeners = player.d_3.h;
			// The holder is added only while the listener set's g flag is false.
			if (!playerListeners.g) {
				a3.k_2.c_2 holder = new a3.k_2.c_2<>(this);
				playerListeners.d.add(holder);
			}
			// Of this listener's callbacks, only the three-argument onAudioInputFormatChanged does
			// anything.
			u_2 analyticsListener = new u_2() {
				public void onAudioAttributesChanged(a_2 eventTime, h1.d audioAttributes) {

				}

				@Override
				public void onAudioCodecError(a_2 eventTime, Exception audioCodecError) {

				}

				@Override
				@Deprecated
				public void onAudioDecoderInitialized(a_2 eventTime, String decoderName, long initializedTimestampMs) {

				}

				@Override
				public void onAudioDecoderInitialized(a_2 eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {

				}

				@Override
				public void onAudioDecoderReleased(a_2 eventTime, String decoderName) {

				}

				@Override
				public void onAudioDisabled(a_2 eventTime, i1.d decoderCounters) {

				}

				@Override
				public void onAudioEnabled(a_2 eventTime, i1.d decoderCounters) {

				}

				@Override
				@Deprecated
				public void onAudioInputFormatChanged(a_2 eventTime, x_2 format) {

				}

				@Override
				public void onAudioInputFormatChanged(a_2 eventTime, x_2 format, i1.g_2 decoderReuseEvaluation) {
					// Formats whose n is -1 are skipped, the same rule onTracksChanged applies, so
					// a reported bitrate is never -1.
					if (format.n != -1) {
						broadcastPlaybackMeta(format);
					}
				}

				@Override
				public void onAudioPositionAdvancing(a_2 eventTime, long playoutStartSystemTimeMs) {

				}

				public void onAudioSessionIdChanged(a_2 eventTime, int audioSessionId) {

				}

				@Override
				public void onAudioSinkError(a_2 eventTime, Exception audioSinkError) {

				}

				@Override
				public void onAudioUnderrun(a_2 eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

				}

				@Override
				public void onAvailableCommandsChanged(a_2 eventTime, m0_2.a_2 availableCommands) {

				}

				@Override
				public void onBandwidthEstimate(a_2 eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {

				}

				@Override
				@Deprecated
				public void onDecoderDisabled(a_2 eventTime, int trackType, i1.d decoderCounters) {

				}

				@Override
				@Deprecated
				public void onDecoderEnabled(a_2 eventTime, int trackType, i1.d decoderCounters) {

				}

				@Override
				@Deprecated
				public void onDecoderInitialized(a_2 eventTime, int trackType, String decoderName, long initializedTimestampMs) {

				}

				@Override
				@Deprecated
				public void onDecoderInputFormatChanged(a_2 eventTime, int trackType, x_2 format) {

				}

				@Override
				public void onDownstreamFormatChanged(a_2 eventTime, n mediaLoadData) {

				}

				@Override
				public void onDrmKeysLoaded(a_2 eventTime) {

				}

				@Override
				public void onDrmKeysRemoved(a_2 eventTime) {

				}

				@Override
				public void onDrmKeysRestored(a_2 eventTime) {

				}

				@Override
				@Deprecated
				public void onDrmSessionAcquired(a_2 eventTime) {

				}

				@Override
				public void onDrmSessionAcquired(a_2 eventTime, int state) {

				}

				@Override
				public void onDrmSessionManagerError(a_2 eventTime, Exception error) {

				}

				@Override
				public void onDrmSessionReleased(a_2 eventTime) {

				}

				@Override
				public void onDroppedVideoFrames(a_2 eventTime, int droppedFrames, long elapsedMs) {

				}

				@Override
				public void onEvents(m0_2 player, b_2 events) {

				}

				@Override
				public void onIsLoadingChanged(a_2 eventTime, boolean isLoading) {

				}

				@Override
				public void onIsPlayingChanged(a_2 eventTime, boolean isPlaying) {

				}

				@Override
				public void onLoadCanceled(a_2 eventTime, h2.k_2 loadEventInfo, n mediaLoadData) {

				}

				@Override
				public void onLoadCompleted(a_2 eventTime, h2.k_2 loadEventInfo, n mediaLoadData) {

				}

				@Override
				public void onLoadError(a_2 eventTime, h2.k_2 loadEventInfo, n mediaLoadData, IOException error, boolean wasCanceled) {

				}

				@Override
				public void onLoadStarted(a_2 eventTime, h2.k_2 loadEventInfo, n mediaLoadData) {

				}

				@Override
				@Deprecated
				public void onLoadingChanged(a_2 eventTime, boolean isLoading) {

				}

				public void onMaxSeekToPreviousPositionChanged(a_2 eventTime, int maxSeekToPreviousPositionMs) {

				}

				@Override
				public void onMediaItemTransition(a_2 eventTime, a0_2 mediaItem, int reason) {

				}

				@Override
				public void onMediaMetadataChanged(a_2 eventTime, b0_2 mediaMetadata) {

				}

				@Override
				public void onMetadata(a_2 eventTime, y1.a_2 metadata) {

				}

				@Override
				public void onPlayWhenReadyChanged(a_2 eventTime, boolean playWhenReady, int reason) {

				}

				@Override
				public void onPlaybackParametersChanged(a_2 eventTime, l0_2 playbackParameters) {

				}

				@Override
				public void onPlaybackStateChanged(a_2 eventTime, int state) {

				}

				@Override
				public void onPlaybackSuppressionReasonChanged(a_2 eventTime, int playbackSuppressionReason) {

				}

				@Override
				public void onPlayerError(a_2 eventTime, j0_2 error) {

				}

				@Override
				public void onPlayerReleased(a_2 eventTime) {

				}

				@Override
				@Deprecated
				public void onPlayerStateChanged(a_2 eventTime, boolean playWhenReady, int playbackState) {

				}

				public void onPlaylistMetadataChanged(a_2 eventTime, b0_2 playlistMetadata) {

				}

				@Override
				@Deprecated
				public void onPositionDiscontinuity(a_2 eventTime, int reason) {

				}

				@Override
				public void onPositionDiscontinuity(a_2 eventTime, m0_2.d oldPosition, m0_2.d newPosition, int reason) {

				}

				@Override
				public void onRenderedFirstFrame(a_2 eventTime, Object output, long renderTimeMs) {

				}

				public void onRepeatModeChanged(a_2 eventTime, int repeatMode) {

				}

				public void onSeekBackIncrementChanged(a_2 eventTime, long seekBackIncrementMs) {

				}

				public void onSeekForwardIncrementChanged(a_2 eventTime, long seekForwardIncrementMs) {

				}

				@Override
				@Deprecated
				public void onSeekProcessed(a_2 eventTime) {

				}

				@Deprecated
				public void onSeekStarted(a_2 eventTime) {

				}

				public void onShuffleModeChanged(a_2 eventTime, boolean shuffleModeEnabled) {

				}

				@Override
				public void onSkipSilenceEnabledChanged(a_2 eventTime, boolean skipSilenceEnabled) {

				}

				@Override
				@Deprecated
				public void onStaticMetadataChanged(a_2 eventTime, List metadataList) {

				}

				@Override
				public void onSurfaceSizeChanged(a_2 eventTime, int width, int height) {

				}

				@Override
				public void onTimelineChanged(a_2 eventTime, int reason) {

				}

				@Override
				public void onTracksChanged(a_2 eventTime, h2.k0_2 trackGroups, y2.h_2 trackSelections) {

				}

				@Override
				public void onUpstreamDiscarded(a_2 eventTime, n mediaLoadData) {

				}

				@Override
				public void onVideoCodecError(a_2 eventTime, Exception videoCodecError) {

				}

				@Override
				@Deprecated
				public void onVideoDecoderInitialized(a_2 eventTime, String decoderName, long initializedTimestampMs) {

				}

				@Override
				public void onVideoDecoderInitialized(a_2 eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {

				}

				@Override
				public void onVideoDecoderReleased(a_2 eventTime, String decoderName) {

				}

				@Override
				public void onVideoDisabled(a_2 eventTime, i1.d decoderCounters) {

				}

				@Override
				public void onVideoEnabled(a_2 eventTime, i1.d decoderCounters) {

				}

				@Override
				public void onVideoFrameProcessingOffset(a_2 eventTime, long totalProcessingOffsetUs, int frameCount) {

				}

				@Override
				@Deprecated
				public void onVideoInputFormatChanged(a_2 eventTime, x_2 format) {

				}

				@Override
				public void onVideoInputFormatChanged(a_2 eventTime, x_2 format, i1.g_2 decoderReuseEvaluation) {

				}

				@Override
				@Deprecated
				public void onVideoSizeChanged(a_2 eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

				}

				@Override
				public void onVideoSizeChanged(a_2 eventTime, o_2 videoSize) {

				}

				@Override
				public void onVolumeChanged(a_2 eventTime, float volume) {

				}
			};
			t_2 eventCollector = player.j;
			a3.k_2 collectorListeners = eventCollector.k;
			// The same g guard as for the player's own listener set above.
			if (!collectorListeners.g) {
				a3.k_2.c_2 holder = new a3.k_2.c_2<>(analyticsListener);
				collectorListeners.d.add(holder);
			}
			// The playlist is a single item built from the stored uri.
			a0_2.b_2 mediaItemBuilder = new a0_2.b_2();
			mediaItemBuilder.b = uri;
			a0_2 mediaItem = mediaItemBuilder.a();
			player.t(Collections.singletonList(mediaItem));
			player.w();
			player.w();
			r_2 internalPlayer = player.d_3;
			boolean playWhenReady = internalPlayer.y.l;
			// The second argument of v is 2 only when playWhenReady is set and the command is not
			// 1; otherwise it is 1.
			int prepareCommand = player.l.e(2, playWhenReady);
			player.v(prepareCommand, playWhenReady && prepareCommand != 1 ? 2 : 1, playWhenReady);
			k0_2 playbackState = internalPlayer.y;
			// The prepare steps run only while the state's e is 1; the next e is 4 when the
			// timeline's p() is true and 2 otherwise, and r is counted up first.
			if (playbackState.e == 1) {
				k0_2 clearedState = playbackState.e(null);
				k0_2 preparingState = clearedState.f(clearedState.a.p() ? 4 : 2);
				internalPlayer.r++;
				internalPlayer.g.m.j(0).a();
				internalPlayer.t(preparingState, 1, 1, false, 5, -9223372036854775807L);
			}
		}
		player.w();
		player.w();
		int state = player.d_3.y.e;
		// The command comes from the current state e; for example, a command of 1 leads to v(1, 1,
		// true), and any other command c to v(c, 2, true).
		int command = player.l.e(state, true);
		player.v(command, command == 1 ? 1 : 2, true);
	}

	/**
	 * stop() is a full release; resuming needs start(), which rebuilds the player from the kept
	 * uri.
	 */
	@Override
	public void stop() {
		maybeRelease();
	}

	/**
	 * True only while a player exists and its state's l flag is set; after stop or an error the
	 * player is null, so this returns false.
	 */
	@Override
	public boolean isPlaying() {
		u0_2 player = this.player;
		if (player != null) {
			player.w();
			if (player.d_3.y.l) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns -1 when there is no player, when n() is true, or when the computed duration is the
	 * unknown marker. When a() holds, the duration comes from the period of the current period id
	 * (b, c), looked up into the reusable period j. Otherwise it comes from window j() of timeline
	 * h(), and an empty timeline goes straight to the marker.
	 */
	@Override
	public long getDuration() {
		// The same player is seen through type d, to call n() before its u0_2 methods are used.
		d basePlayer = this.player;
		long duration = -1L;
		if (basePlayer != null) {
			if (basePlayer.n()) {
				return -1L;
			}
			u0_2 player = this.player;
			player.w();
			r_2 internalPlayer = player.d_3;
			long playerDuration;
			if (internalPlayer.a()) {
				k0_2 playbackState = internalPlayer.y;
				p_2 periodId = playbackState.b;
				Object periodUid = periodId.a;
				w0_2 timeline = playbackState.a;
				w0_2.b_2 period = internalPlayer.j;
				timeline.g(periodUid, period);
				playerDuration = f1.f_2.c(period.a(periodId.b, periodId.c));
			} else {
				w0_2 timeline = internalPlayer.h();
				if (timeline.p()) {
					playerDuration = -9223372036854775807L;
				} else {
					playerDuration = f1.f_2.c(timeline.m(internalPlayer.j(), internalPlayer.a).n);
				}
			}
			// -9223372036854775807L marks a duration that is not known
			if (playerDuration != -9223372036854775807L) {
				duration = playerDuration;
			}
		}
		return duration;
	}

	/**
	 * Does nothing without a player; unlike start(), the second argument to v is always 1 and the
	 * flag is false.
	 */
	@Override
	public void pause() {
		u0_2 player = this.player;
		if (player != null) {
			player.w();
			player.w();
			int state = player.d_3.y.e;
			player.v(player.l.e(state, false), 1, false);
		}
	}

	/**
	 * Nothing is built here; the player first exists after a start() with a uri set.
	 */
	public ExoPlayerImpl(Context context, Player.Listener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * bitrate is always present and the other three keys only when non-null, so the listener must
	 * treat them as optional.
	 */
	private void broadcastPlaybackMeta(x_2 format) {
		HashMap<String, Object> metadata = new HashMap<>(1);
		metadata.put("bitrate", format.n);
		if (format.q != null) {
			metadata.put("containerMimeType", format.q);
		}
		if (format.r != null) {
			metadata.put("sampleMimeType", format.r);
		}
		if (format.o != null) {
			metadata.put("codecs", format.o);
		}
		listener.onPlaybackMetaChanged(metadata);
	}

	@Override
	public void onPlaybackStateChanged(int playbackState) {
		// 3: ready, 4: ended
		if(playbackState == 3) {
			// Fires each time the state becomes 3, not only on the first preparation; any state
			// other than 3 and 4 is ignored.
			listener.onPrepared();
		} else if(playbackState == 4) {
			listener.onCompletion();
		}
	}

	@Override
	public void onMediaMetadataChanged(b0_2 mediaMetadata) {
	}

	@Override
	public void onMetadata(y1.a_2 metadata) {
	}

	@Override
	public void onPlayerError(j0_2 error) {
		// Releasing first means the listener already sees isPlaying() false when notified and can
		// call start() to rebuild with the same uri; a null message shows as "ExoPlayer error:
		// null".
		maybeRelease();
		listener.onError("ExoPlayer error: " + error.getMessage());
	}

	/**
	 * This handler and the empty ones after it drop their events; only state changes, errors and
	 * track changes reach the listener.
	 */
	public void onAudioAttributesChanged(h1.d audioAttributes) {
	}

	public void onAudioSessionIdChanged(int audioSessionId) {
	}

	@Override
	public void onAvailableCommandsChanged(m0_2.a_2 availableCommands) {
	}

	@Override
	public void onCues(List list) {
	}

	@Override
	public void onDeviceInfoChanged(j1.a_2 deviceInfo) {
	}

	@Override
	public void onDeviceVolumeChanged(int volume, boolean muted) {
	}

	@Override
	public void onEvents(m0_2 player, m0_2.c_2 events) {
	}

	@Override
	public void onIsLoadingChanged(boolean isLoading) {
	}

	@Override
	public void onIsPlayingChanged(boolean isPlaying) {
	}

	@Override
	@Deprecated
	public void onLoadingChanged(boolean isLoading) {
	}

	public void onMaxSeekToPreviousPositionChanged(int maxSeekToPreviousPositionMs) {
	}

	@Override
	public void onMediaItemTransition(a0_2 mediaItem, int reason) {
	}

	@Override
	public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
	}

	@Override
	public void onPlaybackParametersChanged(l0_2 playbackParameters) {
	}

	@Override
	public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
	}

	@Override
	public void onPlayerErrorChanged(j0_2 error) {
	}

	@Override
	@Deprecated
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
	}

	public void onPlaylistMetadataChanged(b0_2 playlistMetadata) {
	}

	@Override
	@Deprecated
	public void onPositionDiscontinuity(int reason) {
	}

	@Override
	public void onPositionDiscontinuity(m0_2.d oldPosition, m0_2.d newPosition,
			int reason) {
	}

	@Override
	public void onRenderedFirstFrame() {
	}

	public void onRepeatModeChanged(int repeatMode) {
	}

	public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
	}

	public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
	}

	@Override
	@Deprecated
	public void onSeekProcessed() {
	}

	public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
	}

	@Override
	public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
	}

	@Override
	@Deprecated
	public void onStaticMetadataChanged(List metadataList) {
	}

	@Override
	public void onSurfaceSizeChanged(int width, int height) {
	}

	@Override
	public void onTimelineChanged(w0_2 timeline, int reason) {
	}

	/**
	 * Broadcasts the format of the first y2.d selection whose n is not -1, and nothing when none
	 * qualify. For example, with selections A (n = -1), B (n = 128000) and C (n = 64000), only B
	 * is sent. The loop walks a shallow copy of the array.
	 */
	@Override
	public void onTracksChanged(h2.k0_2 trackGroups, y2.h_2 trackSelections) {
		y2.g_2[] selections = trackSelections.a.clone();
		x_2 selectedFormat = null;
		for (y2.g_2 trackSelection : selections) {
			if (trackSelection instanceof y2.d) {
				x_2 format = ((y2.d) trackSelection).n();
				if (selectedFormat == null && format.n != -1) {
					selectedFormat = format;
				}
			}
		}
		if (selectedFormat != null)  {
			broadcastPlaybackMeta(selectedFormat);
		}
	}

	/**
	 * The video-size, volume and other callbacks from here to the end carry no handling.
	 */
	@Override
	@Deprecated
	public void onVideoSizeChanged(int width, int height,
			int unappliedRotationDegrees, float pixelWidthHeightRatio) {
	}

	@Override
	public void onVideoSizeChanged(o_2 videoSize) {
	}

	@Override
	public void onVolumeChanged(float volume) {
	}
}
