// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package a3;

import android.os.Handler;
import android.os.Message;

/** A handler: b() drops what is pending, f() sends a message, i() posts, j() makes a message. */
public final class h_2 {
    private final Handler handler;

    public h_2(Handler handler) {
        this.handler = handler;
    }

    public void b() {
        handler.removeCallbacksAndMessages(null);
    }

    public boolean f(int what) {
        return handler.sendEmptyMessage(what);
    }

    public boolean i(Runnable runnable) {
        return handler.post(runnable);
    }

    public a_2 j(int what) {
        return new a_2(handler.obtainMessage(what));
    }

    /** A message; a() sends it. */
    public static final class a_2 {
        private final Message message;

        a_2(Message message) {
            this.message = message;
        }

        public void a() {
            message.sendToTarget();
        }
    }
}
