// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package h2;

/** A period of a timeline (a), with its ad group (b) and ad (c), or -1 for content. */
public final class p_2 {
    public final Object a;
    public final int b;
    public final int c;

    public p_2(Object periodUid) {
        a = periodUid;
        b = -1;
        c = -1;
    }
}
