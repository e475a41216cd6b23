// Stand-in for androidx.media (media session compat), which no reachable registry serves: only
// what StreamService uses, under the names it uses, done on the platform classes.
package android.support.v4.media;

import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.os.Bundle;
import android.os.Parcel;

/**
 * Metadata kept as a Bundle (g) under the platform's keys, with its description (i) once made.
 * k, l and m are the keys that a description takes its texts, icon and icon URI from, in order.
 */
public final class MediaMetadataCompat {
    public static final String METADATA_KEY_TITLE = MediaMetadata.METADATA_KEY_TITLE;
    public static final String METADATA_KEY_ARTIST = MediaMetadata.METADATA_KEY_ARTIST;
    public static final String METADATA_KEY_ALBUM_ART = MediaMetadata.METADATA_KEY_ALBUM_ART;
    public static final String METADATA_KEY_ALBUM_ART_URI = MediaMetadata.METADATA_KEY_ALBUM_ART_URI;

    public static final String[] k = {
            MediaMetadata.METADATA_KEY_TITLE, MediaMetadata.METADATA_KEY_ARTIST,
            MediaMetadata.METADATA_KEY_ALBUM, MediaMetadata.METADATA_KEY_ALBUM_ARTIST,
            MediaMetadata.METADATA_KEY_WRITER, MediaMetadata.METADATA_KEY_AUTHOR,
            MediaMetadata.METADATA_KEY_COMPOSER};
    public static final String[] l = {
            MediaMetadata.METADATA_KEY_DISPLAY_ICON, MediaMetadata.METADATA_KEY_ART,
            MediaMetadata.METADATA_KEY_ALBUM_ART};
    public static final String[] m = {
            MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, MediaMetadata.METADATA_KEY_ART_URI,
            MediaMetadata.METADATA_KEY_ALBUM_ART_URI};

    public final Bundle g;
    public MediaDescriptionCompat i;

    public MediaMetadataCompat(Bundle bundle) {
        g = new Bundle(bundle);
    }

    /** The compat metadata of a platform one, through its parcel. */
    public static MediaMetadataCompat a(MediaMetadata metadata) {
        Parcel parcel = Parcel.obtain();
        try {
            metadata.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new MediaMetadataCompat(parcel.readBundle(MediaMetadataCompat.class.getClassLoader()));
        } finally {
            parcel.recycle();
        }
    }

    public MediaMetadata getMediaMetadata() {
        MediaMetadata.Builder builder = new MediaMetadata.Builder();
        for (String key : g.keySet()) {
            Object value = g.get(key);
            if (value instanceof Bitmap) {
                builder.putBitmap(key, (Bitmap) value);
            } else if (value instanceof Long) {
                builder.putLong(key, (Long) value);
            } else if (value instanceof CharSequence) {
                builder.putText(key, (CharSequence) value);
            }
        }
        return builder.build();
    }

    /** Fills the Bundle a. */
    public static final class b_2 {
        public final Bundle a = new Bundle();

        public b_2 a(String key, Bitmap bitmap) {
            a.putParcelable(key, bitmap);
            return this;
        }

        public b_2 b(String key, String value) {
            a.putCharSequence(key, value);
            return this;
        }
    }
}
