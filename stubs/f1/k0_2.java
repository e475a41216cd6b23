// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package f1;

/**
 * The playback state: timeline a, period b, state e (1 idle, 2 buffering, 3 ready, 4 ended), the
 * error that stopped playback, play-when-ready l, and buffered position q, buffered duration r and
 * position s in µs.
 */
public final class k0_2 {
    public final w0_2 a;
    public final h2.p_2 b;
    public final int e;
    public final j0_2 playbackError;
    public final boolean l;
    public long q;
    public long r;
    public long s;

    k0_2(w0_2 timeline, h2.p_2 periodId, int state, j0_2 playbackError, boolean playWhenReady) {
        a = timeline;
        b = periodId;
        e = state;
        this.playbackError = playbackError;
        l = playWhenReady;
    }

    private k0_2 copy(w0_2 timeline, int state, j0_2 error, boolean playWhenReady) {
        k0_2 copy = new k0_2(timeline, b, state, error, playWhenReady);
        copy.q = q;
        copy.r = r;
        copy.s = s;
        return copy;
    }

    public k0_2 a(h2.p_2 loadingPeriodId) {
        return copy(a, e, playbackError, l);
    }

    public k0_2 e(j0_2 error) {
        return copy(a, e, error, l);
    }

    public k0_2 f(int state) {
        return copy(a, state, playbackError, l);
    }

    k0_2 withTimeline(w0_2 timeline) {
        return copy(timeline, e, playbackError, l);
    }

    k0_2 withPlayWhenReady(boolean playWhenReady) {
        return copy(a, e, playbackError, playWhenReady);
    }
}
