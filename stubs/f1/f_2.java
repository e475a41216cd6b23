// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package f1;

/** Time constants and conversions. */
public final class f_2 {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private f_2() {
    }

    /** Microseconds to milliseconds; TIME_UNSET stays. */
    public static long c(long timeUs) {
        return timeUs == TIME_UNSET ? timeUs : timeUs / 1000;
    }
}
