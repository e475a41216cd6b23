// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package w;

/** The player error event of a release that timed out; kind is its error code. */
public final class b_2 implements a3.k_2.a_2<f1.m0_2.b_2> {
    private final int kind;

    public b_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(f1.m0_2.b_2 listener) {
        listener.onPlayerError(new f1.j0_2("Player release timed out (" + kind + ")", null));
    }
}
