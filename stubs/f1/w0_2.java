// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package f1;

/**
 * A timeline of none or one window (the media item), with its duration in µs once known; its
 * period (b_2) has no ads.
 */
public final class w0_2 {
    static final w0_2 EMPTY = new w0_2(true, f_2.TIME_UNSET);

    private final boolean empty;
    private final long durationUs;

    w0_2(boolean empty, long durationUs) {
        this.empty = empty;
        this.durationUs = durationUs;
    }

    public boolean p() {
        return empty;
    }

    public b_2 g(Object periodUid, b_2 period) {
        return period;
    }

    public c_2 m(int windowIndex, c_2 window) {
        window.n = durationUs;
        return window;
    }

    /** A period: the duration of an ad. */
    public static final class b_2 {
        public long a(int adGroupIndex, int adIndexInAdGroup) {
            return f_2.TIME_UNSET;
        }
    }

    /** A window: its duration n in µs. */
    public static final class c_2 {
        public long n = f_2.TIME_UNSET;
    }
}
