// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package y2;

/** A track selection with its selected format (n). */
public abstract class d implements g_2 {
    public abstract f1.x_2 n();
}
