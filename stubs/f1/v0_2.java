// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package f1;

/** The stream volume manager: its context a, and the volume receiver e, which none is here. */
public final class v0_2 {
    public final android.content.Context a;
    public b_2 e;

    v0_2(android.content.Context context) {
        a = context;
    }

    public static final class b_2 extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
        }
    }
}
