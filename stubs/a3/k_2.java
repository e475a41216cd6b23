// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package a3;

import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Listeners (d, each in a c_2) that hear queued events (b) when they are flushed (a); once
 * released (c, g set) they hear nothing more.
 */
public final class k_2<T> {
    public final CopyOnWriteArraySet<c_2<T>> d = new CopyOnWriteArraySet<>();
    public boolean g;
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();

    /** An event for one listener. */
    public interface a_2<T> {
        void invoke(T listener);
    }

    /** Holds a listener. */
    public static final class c_2<T> {
        final T listener;

        public c_2(T listener) {
            this.listener = listener;
        }
    }

    public void b(int eventFlag, a_2<T> event) {
        for (c_2<T> holder : d) {
            queue.add(() -> {
                if (!g) {
                    event.invoke(holder.listener);
                }
            });
        }
    }

    public void a() {
        while (!queue.isEmpty()) {
            queue.poll().run();
        }
    }

    public void c() {
        d.clear();
        g = true;
    }
}
