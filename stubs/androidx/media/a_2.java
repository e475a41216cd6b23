// Stand-in for androidx.media (media browser service compat), which no reachable registry serves:
// only what StreamService uses, under the names it uses, done on the platform classes.
package androidx.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.IBinder;
import android.service.media.MediaBrowserService;
import android.support.v4.media.MediaBrowserCompat;

import java.util.ArrayList;
import java.util.List;

/** The media browser service base: browsers are served by a platform MediaBrowserService. */
public abstract class a_2 extends Service {
    private final PlatformBrowser browser = new PlatformBrowser();

    /** The root a browser gets, with its id. */
    public static final class e_2 {
        final Bundle extras;
        final String rootId;

        public e_2(Bundle extras, String rootId) {
            this.extras = extras;
            this.rootId = rootId;
        }
    }

    /** Takes the children of a media id; d() sends them. */
    public static class l_2<T> {
        public void d(T result) {
        }
    }

    public abstract e_2 onGetRoot(String clientPackageName, int clientUid, Bundle rootHints);

    public abstract void onLoadChildren(String parentId, l_2<List<MediaBrowserCompat.MediaItem>> result);

    @Override
    public void onCreate() {
        super.onCreate();
        browser.attach(this);
        browser.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return browser.onBind(intent);
    }

    public void setSessionToken(MediaSession.Token token) {
        browser.setSessionToken(token);
    }

    public void notifyChildrenChanged(String parentId) {
        browser.notifyChildrenChanged(parentId);
    }

    private final class PlatformBrowser extends MediaBrowserService {
        void attach(Context base) {
            attachBaseContext(base);
        }

        @Override
        public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
            e_2 root = a_2.this.onGetRoot(clientPackageName, clientUid, rootHints);
            return root == null ? null : new BrowserRoot(root.rootId, root.extras);
        }

        @Override
        public void onLoadChildren(String parentId, final Result<List<MediaBrowser.MediaItem>> result) {
            a_2.this.onLoadChildren(parentId, new l_2<List<MediaBrowserCompat.MediaItem>>() {
                @Override
                public void d(List<MediaBrowserCompat.MediaItem> items) {
                    List<MediaBrowser.MediaItem> platformItems = new ArrayList<>();
                    for (MediaBrowserCompat.MediaItem item : items) {
                        platformItems.add(item.getMediaItem());
                    }
                    result.sendResult(platformItems);
                }
            });
        }
    }
}
