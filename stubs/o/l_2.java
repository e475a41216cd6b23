// Stand-in for the androidx.core notification builder, which no reachable registry serves: only
// what StreamService uses, under the names it uses, done on the platform Notification.Builder.
package o;

import android.app.PendingIntent;

/** A notification action: icon, title and intent. */
public class l_2 {
    final int icon;
    final CharSequence title;
    final PendingIntent intent;

    public l_2(int icon, CharSequence title, PendingIntent intent) {
        this.icon = icon;
        this.title = title;
        this.intent = intent;
    }
}
