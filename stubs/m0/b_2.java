// Stand-in for androidx.media (media style), which no reachable registry serves: only what
// StreamService uses, under the names it uses, done on the platform classes.
package m0;

import android.media.session.MediaSession;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;

/**
 * The media style: the actions shown in the compact view and the session token, put on the
 * platform builder when the notification is built.
 */
public class b_2 extends NotificationCompat.Style {
    public int[] b;
    public MediaSession.Token c;

    @Override
    public void apply(NotificationBuilderWithBuilderAccessor builder) {
        a_2.d(builder.getBuilder(), a_2.b(a_2.a(), b, c));
    }
}
