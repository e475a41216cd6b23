// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package y2;

/** A track selector, with the listener a that hears when its selections are out of date. */
public abstract class k_2 {
    public a_2 a;

    public interface a_2 {
        void onTrackSelectionsInvalidated();
    }
}
