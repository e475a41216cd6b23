// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package f1;

/** An error that stopped playback. */
public class j0_2 extends Exception {
    public j0_2(String message, Throwable cause) {
        super(message, cause);
    }
}
