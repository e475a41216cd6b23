// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package h2;

/** The track groups of a media. */
public final class k0_2 {
}
