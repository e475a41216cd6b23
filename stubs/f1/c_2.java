// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package f1;

/**
 * The audio focus manager. StreamService holds the audio focus itself, so this one asks for none:
 * e() lets the player play when it is to play (1) and not otherwise (-1).
 */
public final class c_2 {
    public Object c;
    public float g = 1f;

    public void a() {
    }

    public int e(int playbackState, boolean playWhenReady) {
        return playWhenReady ? 1 : -1;
    }
}
