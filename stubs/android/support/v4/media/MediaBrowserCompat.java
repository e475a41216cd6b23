// Stand-in for androidx.media (media session compat), which no reachable registry serves: only
// what StreamService uses, under the names it uses, done on the platform classes.
package android.support.v4.media;

import android.media.browse.MediaBrowser;

public final class MediaBrowserCompat {
    private MediaBrowserCompat() {
    }

    /** A browsable or playable item with its description. */
    public static class MediaItem {
        public static final int FLAG_PLAYABLE = MediaBrowser.MediaItem.FLAG_PLAYABLE;

        private final MediaDescriptionCompat description;
        private final int flags;

        public MediaItem(MediaDescriptionCompat description, int flags) {
            this.description = description;
            this.flags = flags;
        }

        public MediaBrowser.MediaItem getMediaItem() {
            return new MediaBrowser.MediaItem(description.getMediaDescription(), flags);
        }
    }
}
