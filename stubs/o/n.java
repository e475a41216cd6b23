// Stand-in for the androidx.core notification builder, which no reachable registry serves: only
// what StreamService uses, under the names it uses, done on the platform Notification.Builder.
package o;

/** A notification style; a() ties it to its builder. */
public abstract class n {
    public m_2 builder;

    public void a(m_2 builder) {
        this.builder = builder;
    }
}
