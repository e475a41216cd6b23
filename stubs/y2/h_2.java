// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package y2;

/** The track selections a. */
public final class h_2 {
    public final g_2[] a;

    public h_2(g_2... selections) {
        a = selections;
    }
}
