// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package o2;

/** Hears subtitle cues; a no-op here. */
public interface j_2 {
    default void onCues(java.util.List cues) {
    }
}
