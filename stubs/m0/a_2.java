// Stand-in for androidx.media (media style), which no reachable registry serves: only what
// StreamService uses, under the names it uses, done on the platform classes.
package m0;

import android.app.Notification;
import android.media.session.MediaSession;

/** Platform media style helpers. */
public final class a_2 {
    private a_2() {
    }

    public static Notification.MediaStyle a() {
        return new Notification.MediaStyle();
    }

    public static Notification.MediaStyle b(Notification.MediaStyle style, int[] compactActions, MediaSession.Token token) {
        if (compactActions != null) {
            style.setShowActionsInCompactView(compactActions);
        }
        if (token != null) {
            style.setMediaSession(token);
        }
        return style;
    }

    public static void d(Notification.Builder builder, Notification.MediaStyle style) {
        builder.setStyle(style);
    }
}
