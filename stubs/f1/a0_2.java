// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package f1;

/** A media item: the URI to play. */
public final class a0_2 {
    public final android.net.Uri uri;

    a0_2(android.net.Uri uri) {
        this.uri = uri;
    }

    /** Builds a media item for the URI b. */
    public static final class b_2 {
        public android.net.Uri b;

        public a0_2 a() {
            return new a0_2(b);
        }
    }
}
