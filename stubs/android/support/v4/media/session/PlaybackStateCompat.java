// Stand-in for androidx.media (media session compat), which no reachable registry serves: only
// what StreamService uses, under the names it uses, done on the platform classes.
package android.support.v4.media.session;

import android.media.session.PlaybackState;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A playback state: state g, position h, buffered position i, speed j, actions k, error code l
 * and message m, update time n, custom actions o, active queue item p, extras q, and the platform
 * state r once made.
 */
public final class PlaybackStateCompat {
    public static final long ACTION_STOP = PlaybackState.ACTION_STOP;
    public static final long ACTION_PAUSE = PlaybackState.ACTION_PAUSE;
    public static final long ACTION_PLAY = PlaybackState.ACTION_PLAY;
    public static final long ACTION_SKIP_TO_PREVIOUS = PlaybackState.ACTION_SKIP_TO_PREVIOUS;
    public static final long ACTION_SKIP_TO_NEXT = PlaybackState.ACTION_SKIP_TO_NEXT;
    public static final int STATE_STOPPED = PlaybackState.STATE_STOPPED;
    public static final int STATE_PAUSED = PlaybackState.STATE_PAUSED;
    public static final int STATE_PLAYING = PlaybackState.STATE_PLAYING;
    public static final long PLAYBACK_POSITION_UNKNOWN = PlaybackState.PLAYBACK_POSITION_UNKNOWN;

    public final int g;
    public final long h;
    public final long i;
    public final float j;
    public final long k;
    public final int l;
    public final CharSequence m;
    public final long n;
    public final List<CustomAction> o;
    public final long p;
    public final Bundle q;
    public PlaybackState r;

    public PlaybackStateCompat(int state, long position, long bufferedPosition, float speed, long actions,
            int errorCode, CharSequence errorMessage, long updateTime, List<CustomAction> customActions,
            long activeItemId, Bundle extras) {
        g = state;
        h = position;
        i = bufferedPosition;
        j = speed;
        k = actions;
        l = errorCode;
        m = errorMessage;
        n = updateTime;
        o = new ArrayList<>(customActions);
        p = activeItemId;
        q = extras;
    }

    @Override
    public String toString() {
        return "PlaybackState {state=" + g + ", position=" + h + ", speed=" + j + ", actions=" + k
                + ", updated=" + n + "}";
    }

    /** A custom action: action g, name h, icon i, extras j, and the platform action k once made. */
    public static final class CustomAction {
        public String g;
        public CharSequence h;
        public int i;
        public Bundle j;
        public PlaybackState.CustomAction k;
    }

    /** The builder: custom actions a, state b, position c, speed d, actions e, update time f, active item g. */
    public static final class d {
        public final List<CustomAction> a = new ArrayList<>();
        public int b;
        public long c;
        public float d;
        public long e;
        public long f;
        public long g = -1;
    }

    /** The platform PlaybackState builder calls. */
    public static final class b_2 {
        private b_2() {
        }

        public static void a(PlaybackState.Builder builder, PlaybackState.CustomAction action) {
            builder.addCustomAction(action);
        }

        public static PlaybackState.CustomAction b(PlaybackState.CustomAction.Builder builder) {
            return builder.build();
        }

        public static PlaybackState c(PlaybackState.Builder builder) {
            return builder.build();
        }

        public static PlaybackState.Builder d() {
            return new PlaybackState.Builder();
        }

        public static PlaybackState.CustomAction.Builder e(String action, CharSequence name, int icon) {
            return new PlaybackState.CustomAction.Builder(action, name, icon);
        }

        public static void s(PlaybackState.Builder builder, long actions) {
            builder.setActions(actions);
        }

        public static void t(PlaybackState.Builder builder, long activeItemId) {
            builder.setActiveQueueItemId(activeItemId);
        }

        public static void u(PlaybackState.Builder builder, long bufferedPosition) {
            builder.setBufferedPosition(bufferedPosition);
        }

        public static void v(PlaybackState.Builder builder, CharSequence errorMessage) {
            builder.setErrorMessage(errorMessage);
        }

        public static void w(PlaybackState.CustomAction.Builder builder, Bundle extras) {
            builder.setExtras(extras);
        }

        public static void x(PlaybackState.Builder builder, int state, long position, float speed, long updateTime) {
            builder.setState(state, position, speed, updateTime);
        }
    }

    /** The platform PlaybackState builder calls of API 22. */
    public static final class c_2 {
        private c_2() {
        }

        public static void b(PlaybackState.Builder builder, Bundle extras) {
            builder.setExtras(extras);
        }
    }
}
