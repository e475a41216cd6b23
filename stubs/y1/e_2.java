// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package y1;

/** Hears stream metadata; a no-op here. */
public interface e_2 {
    default void onMetadata(a_2 metadata) {
    }
}
