// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package a3;

import android.util.Log;

/** Checks and logging. */
public final class a_2 {
    private a_2() {
    }

    public static void h(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static <T> T i(T reference) {
        if (reference == null) {
            throw new IllegalStateException();
        }
        return reference;
    }

    public static void u(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
