// Stand-in for androidx.media (media session compat), which no reachable registry serves: only
// what StreamService uses, under the names it uses, done on the platform classes.
package android.support.v4.media;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;

/** A media item's description; h, i and j are title, subtitle and description, k the icon. */
public final class MediaDescriptionCompat {
    private final String mediaId;
    public final CharSequence h;
    public final CharSequence i;
    public final CharSequence j;
    public final Bitmap k;
    private final Uri iconUri;
    private final Bundle extras;
    private final Uri mediaUri;

    public MediaDescriptionCompat(String mediaId, CharSequence title, CharSequence subtitle,
            CharSequence description, Bitmap icon, Uri iconUri, Bundle extras, Uri mediaUri) {
        this.mediaId = mediaId;
        this.h = title;
        this.i = subtitle;
        this.j = description;
        this.k = icon;
        this.iconUri = iconUri;
        this.extras = extras;
        this.mediaUri = mediaUri;
    }

    public MediaDescription getMediaDescription() {
        return new MediaDescription.Builder()
                .setMediaId(mediaId)
                .setTitle(h)
                .setSubtitle(i)
                .setDescription(j)
                .setIconBitmap(k)
                .setIconUri(iconUri)
                .setExtras(extras)
                .setMediaUri(mediaUri)
                .build();
    }
}
