// Stand-in for androidx.media (media session compat), which no reachable registry serves: only
// what StreamService uses, under the names it uses, done on the platform classes.
package android.support.v4.media.session;

import android.os.IInterface;
import android.os.RemoteException;

/** A compat controller's callback in another process; w0 hands it a new playback state. */
public interface a_2 extends IInterface {
    void w0(PlaybackStateCompat state) throws RemoteException;
}
