// Stand-in for androidx.media (media session compat), which no reachable registry serves: only
// what StreamService uses, under the names it uses, done on the platform classes.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;

/** A controller of a session, over the platform controller a.a. */
public final class MediaControllerCompat {
    public final Platform a;

    public MediaControllerCompat(Context context, MediaSession.Token token) {
        a = new Platform(new MediaController(context, token));
    }

    public static final class Platform {
        public final MediaController a;

        Platform(MediaController controller) {
            a = controller;
        }
    }
}
