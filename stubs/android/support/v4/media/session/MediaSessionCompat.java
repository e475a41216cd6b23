// Stand-in for androidx.media (media session compat), which no reachable registry serves: only
// what StreamService uses, under the names it uses, done on the platform classes.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteCallbackList;
import android.support.v4.media.MediaMetadataCompat;

/** A media session (a) over a platform session, with a controller of it (b). */
public class MediaSessionCompat {
    public static final int FLAG_HANDLES_MEDIA_BUTTONS = 1;
    public static final int FLAG_HANDLES_TRANSPORT_CONTROLS = 2;

    public final c_2 a;
    public final MediaControllerCompat b;

    public MediaSessionCompat(Context context, String tag) {
        a = new c_2(new MediaSession(context, tag));
        b = new MediaControllerCompat(context, a.b);
    }

    public void c(boolean active) {
        a.a.setActive(active);
    }

    public void d(MediaMetadataCompat metadata) {
        a.a.setMetadata(metadata == null ? null : metadata.getMediaMetadata());
    }

    /** The transport controls and media buttons that reach the session. */
    public abstract static class a_2 {
        public void onPlay() {
        }

        public void onPause() {
        }

        public void onStop() {
        }

        public void onSkipToNext() {
        }

        public void onSkipToPrevious() {
        }

        public void onPlayFromSearch(String query, Bundle extras) {
        }

        public void onPlayFromMediaId(String mediaId, Bundle extras) {
        }
    }

    /**
     * The platform session a and its token b; f holds the compat controllers' callbacks (under the
     * lock c) that get each playback state g; e is set once the session is released.
     */
    public static final class c_2 {
        public final MediaSession a;
        public final MediaSession.Token b;
        public final Object c = new Object();
        public boolean e;
        public final RemoteCallbackList<android.support.v4.media.session.a_2> f = new RemoteCallbackList<>();
        public PlaybackStateCompat g;

        c_2(MediaSession session) {
            a = session;
            b = session.getSessionToken();
        }

        /** Hands the platform session's controls to callback; media buttons go through the platform's handling. */
        public void g(final a_2 callback, Handler handler) {
            a.setCallback(new MediaSession.Callback() {
                @Override
                public void onPlay() {
                    callback.onPlay();
                }

                @Override
                public void onPause() {
                    callback.onPause();
                }

                @Override
                public void onStop() {
                    callback.onStop();
                }

                @Override
                public void onSkipToNext() {
                    callback.onSkipToNext();
                }

                @Override
                public void onSkipToPrevious() {
                    callback.onSkipToPrevious();
                }

                @Override
                public void onPlayFromSearch(String query, Bundle extras) {
                    callback.onPlayFromSearch(query, extras);
                }

                @Override
                public void onPlayFromMediaId(String mediaId, Bundle extras) {
                    callback.onPlayFromMediaId(mediaId, extras);
                }
            }, handler);
        }
    }
}
