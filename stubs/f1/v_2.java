// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package f1;

/** The registered library modules. */
public final class v_2 {
    public static final java.util.HashSet<String> a = new java.util.HashSet<>();
    public static String b = "goog.exo.core";

    private v_2() {
    }
}
