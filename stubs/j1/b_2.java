// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package j1;

/** Hears device changes; no-ops here. */
public interface b_2 {
    default void onDeviceInfoChanged(a_2 deviceInfo) {
    }

    default void onDeviceVolumeChanged(int volume, boolean muted) {
    }
}
