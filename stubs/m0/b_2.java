// Stand-in for androidx.media (media style), which no reachable registry serves: only what
// StreamService uses, under the names it uses, done on the platform classes.
package m0;

import android.media.session.MediaSession;

/** The media style: the actions shown in the compact view and the session token. */
public class b_2 extends o.n {
    public int[] b;
    public MediaSession.Token c;
}
