// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package a3;

import android.os.Build;

/** Utilities: the SDK level a, the device info e, and h() that keeps a value in a range. */
public final class y_2 {
    public static final int a = Build.VERSION.SDK_INT;
    public static final String e = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + a;

    private y_2() {
    }

    public static float h(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
