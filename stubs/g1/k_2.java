// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package g1;

/** An analytics event by kind: 0 is the release of the player. */
public final class k_2 implements a3.k_2.a_2<u_2> {
    private final u_2.a_2 eventTime;
    private final int kind;

    public k_2(u_2.a_2 eventTime, int kind) {
        this.eventTime = eventTime;
        this.kind = kind;
    }

    @Override
    public void invoke(u_2 listener) {
        if (kind == 0) {
            listener.onPlayerReleased(eventTime);
        }
    }
}
