// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package androidx.activity;

/** A task on an object by kind: 5 releases the listeners of an analytics collector. */
public final class b_2 implements Runnable {
    private final int kind;
    private final Object obj;

    public b_2(int kind, Object obj) {
        this.kind = kind;
        this.obj = obj;
    }

    @Override
    public void run() {
        if (kind == 5) {
            ((g1.t_2) obj).k.c();
        }
    }
}
