// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package f1;

/** The player base: n() tells whether the current item is a live stream. */
public abstract class d {
    public abstract boolean n();
}
