// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package g1;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Hands the player's events to the analytics listeners k, on the main looper (m); j keeps the
 * time of the last event of each kind.
 */
public class t_2 implements h1.f_2 {
    public final SparseArray<u_2.a_2> j = new SparseArray<>();
    public final a3.k_2<u_2> k = new a3.k_2<>();
    public final a3.h_2 m = new a3.h_2(new Handler(Looper.getMainLooper()));

    public u_2.a_2 H() {
        return new u_2.a_2(SystemClock.elapsedRealtime());
    }

    public void M(u_2.a_2 eventTime, int eventFlag, a3.k_2.a_2<u_2> event) {
        k.b(eventFlag, event);
        k.a();
    }

    @Override
    public void onVolumeChanged(float volume) {
        u_2.a_2 eventTime = H();
        M(eventTime, 1019, listener -> listener.onVolumeChanged(eventTime, volume));
    }

    public void onAudioInputFormatChanged(f1.x_2 format) {
        u_2.a_2 eventTime = H();
        M(eventTime, 1010, listener -> listener.onAudioInputFormatChanged(eventTime, format, null));
    }
}
