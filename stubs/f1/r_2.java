// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package f1;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * The player on the application's main looper: its state y, the listeners h that hear it change,
 * and the worker g that loads the media item. The worker's results come back through f.
 */
public final class r_2 {
    public k0_2 y = new k0_2(w0_2.EMPTY, new h2.p_2(new Object()), 1, null, false);
    public final a3.k_2<m0_2.b_2> h = new a3.k_2<>();
    public final a3.h_2 f = new a3.h_2(new Handler(Looper.getMainLooper()));
    public final u_2 g = new u_2(this);
    public final g1.t_2 n;
    public final BandwidthMeter p = new BandwidthMeter();
    public int r;
    public final w0_2.c_2 a = new w0_2.c_2();
    public final w0_2.b_2 j = new w0_2.b_2();

    r_2(y2.k_2 trackSelector, g1.t_2 analyticsCollector) {
        n = analyticsCollector;
        if (trackSelector != null) {
            trackSelector.a = g;
        }
    }

    /** No bandwidth is measured here. */
    public static final class BandwidthMeter {
        public void h(Object eventListener) {
        }
    }

    /** Whether an ad plays: never here. */
    public boolean a() {
        return false;
    }

    public w0_2 h() {
        return y.a;
    }

    public int j() {
        return 0;
    }

    /** Takes the new state and tells the listeners of an error and of a state change. */
    public void t(k0_2 playbackInfo, int timelineChangeReason, int operationAcks, boolean positionDiscontinuity,
            int discontinuityReason, long discontinuityPositionUs) {
        k0_2 previous = y;
        y = playbackInfo;
        if (playbackInfo.playbackError != null && playbackInfo.playbackError != previous.playbackError) {
            h.b(10, listener -> listener.onPlayerError(playbackInfo.playbackError));
        }
        if (playbackInfo.e != previous.e) {
            h.b(4, listener -> listener.onPlaybackStateChanged(playbackInfo.e));
        }
        h.a();
    }

    void setMediaItem(a0_2 mediaItem) {
        g.uri = mediaItem.uri;
        y = y.withTimeline(new w0_2(false, f_2.TIME_UNSET));
    }

    void setPlayWhenReady(boolean playWhenReady) {
        y = y.withPlayWhenReady(playWhenReady);
        g.setPlayWhenReady(playWhenReady);
    }

    /** A live stream is one whose duration is not known. */
    boolean isLive() {
        return y.a.m(0, new w0_2.c_2()).n == f_2.TIME_UNSET;
    }

    void onPrepared(x_2 format, long durationUs) {
        y = y.withTimeline(new w0_2(false, durationUs));
        n.onAudioInputFormatChanged(format);
        t(y.f(3), 0, 0, false, 0, f_2.TIME_UNSET);
    }

    void onEnded() {
        t(y.f(4), 0, 0, false, 0, f_2.TIME_UNSET);
    }

    void onError(j0_2 error) {
        t(y.e(error).f(1), 0, 0, false, 0, f_2.TIME_UNSET);
    }
}
