// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package y2;

import java.util.concurrent.atomic.AtomicReference;

/** The default track selector, with its parameters d (the highest audio bitrate to choose). */
public final class c_2 extends k_2 {
    public final AtomicReference<c_3> d = new AtomicReference<>(new c_3(new d()));

    public c_2(android.content.Context context) {
    }

    /** The selector's parameters. */
    public static final class c_3 {
        final int maxAudioBitrate;

        public c_3(d builder) {
            maxAudioBitrate = builder.p;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof c_3 && ((c_3) other).maxAudioBitrate == maxAudioBitrate;
        }

        @Override
        public int hashCode() {
            return maxAudioBitrate;
        }
    }

    /** Builds parameters: p is the highest audio bitrate. */
    public static final class d {
        public int p = Integer.MAX_VALUE;

        public d() {
        }

        public d(c_3 parameters) {
            p = parameters.maxAudioBitrate;
        }
    }
}
