// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package f1;

import android.content.Context;
import android.media.AudioTrack;
import android.view.Surface;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The player that ExoPlayerImpl builds: the main-looper player d_3, the video, audio, text,
 * metadata and device listeners e to i, the analytics collector j, the managers k (becoming noisy),
 * l (audio focus) and m (stream volume), and the volume w.
 */
public class u0_2 extends d {
    public final r_2 d_3;
    public final CopyOnWriteArraySet<b3.j_2> e = new CopyOnWriteArraySet<>();
    public final CopyOnWriteArraySet<h1.f_2> f = new CopyOnWriteArraySet<>();
    public final CopyOnWriteArraySet<o2.j_2> g = new CopyOnWriteArraySet<>();
    public final CopyOnWriteArraySet<y1.e_2> h = new CopyOnWriteArraySet<>();
    public final CopyOnWriteArraySet<j1.b_2> i = new CopyOnWriteArraySet<>();
    public final g1.t_2 j = new g1.t_2();
    public final BecomingNoisyManager k = new BecomingNoisyManager();
    public final c_2 l = new c_2();
    public final v0_2 m;
    public AudioTrack q;
    public Surface s;
    public float w = 1f;
    public List y = Collections.emptyList();

    public u0_2(a_2 builder) {
        d_3 = new r_2(builder.d_3, j);
        m = new v0_2(builder.context);
    }

    /** The builder: the track selector d_3, and q once the player is built. */
    public static final class a_2 {
        final Context context;
        public y2.k_2 d_3;
        public boolean q;

        public a_2(Context context) {
            this.context = context;
        }
    }

    /** Pauses on "becoming noisy"; StreamService does that itself, so this one does nothing. */
    public static final class BecomingNoisyManager {
        public void a() {
        }
    }

    /** Would check that the player is used on its thread; every call here comes on the main looper. */
    public void w() {
    }

    @Override
    public boolean n() {
        return d_3.isLive();
    }

    public void t(List<a0_2> mediaItems) {
        d_3.setMediaItem(mediaItems.get(0));
    }

    /** Plays when asked to and the audio focus command (1 play, -1 do not) allows it. */
    public void v(int playerCommand, int playWhenReadyChangeReason, boolean playWhenReady) {
        d_3.setPlayWhenReady(playWhenReady && playerCommand != -1);
    }

    /** A message to the renderers; there are none here, so the volume goes nowhere. */
    public void s(int trackType, int messageType, Object payload) {
    }
}
