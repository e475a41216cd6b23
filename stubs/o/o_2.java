// Stand-in for the androidx.core notification builder, which no reachable registry serves: only
// what StreamService uses, under the names it uses, done on the platform Notification.Builder.
package o;

import android.app.Notification;
import android.graphics.drawable.Icon;
import android.os.Bundle;

/** Turns an m_2 into the platform Notification.Builder a, with the extras c. */
public class o_2 {
    public final Notification.Builder a;
    public final m_2 b;
    public final Bundle c = new Bundle();

    public o_2(m_2 b) {
        this.b = b;
        Notification notification = b.p;
        a = new Notification.Builder(b.a)
                .setContentTitle(b.e)
                .setContentText(b.f)
                .setSubText(b.k)
                .setLargeIcon(b.h)
                .setContentIntent(b.g)
                .setDeleteIntent(notification.deleteIntent)
                .setSmallIcon(notification.icon)
                .setVisibility(b.m)
                .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        for (l_2 action : b.actions) {
            a.addAction(new Notification.Action.Builder(
                    Icon.createWithResource(b.a, action.icon), action.title, action.intent).build());
        }
    }
}
