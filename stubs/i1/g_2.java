// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package i1;

/** Whether a decoder could be reused for a new format. */
public final class g_2 {
}
