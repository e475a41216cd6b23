// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package j1;

/** Information about the playback device. */
public final class a_2 {
}
