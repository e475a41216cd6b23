// Stand-in for the androidx.core notification builder, which no reachable registry serves: only
// what StreamService uses, under the names it uses, done on the platform Notification.Builder.
package o;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * What a notification is to show: a context, title, text, sub text, content intent, large icon,
 * style, visibility, actions, and the icon, delete intent and flags in p.
 */
public class m_2 {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    public final Context a;
    public CharSequence e;
    public CharSequence f;
    public PendingIntent g;
    public Bitmap h;
    public n j;
    public CharSequence k;
    public int m;
    public final Notification p = new Notification();
    final ArrayList<l_2> actions = new ArrayList<>();

    public m_2(Context context) {
        a = context;
    }

    /** Cuts a text to the length a notification keeps. */
    public static CharSequence b(CharSequence text) {
        if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
            return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return text;
    }

    public m_2 a(l_2 action) {
        actions.add(action);
        return this;
    }
}
