package com.draberia.cordova.plugins.radioportal.utils;

/**
 * A media id is its categories joined by '/', then '|' and the item id when there is one:
 * "channel/7" for categories {"channel", "7"}.
 */
public final class MediaIDHelper {
    private static final String CATEGORY_SEPARATOR = "/";
    private static final String LEAF_SEPARATOR = "|";

    private MediaIDHelper() {
    }

    public static String createMediaID(String itemId, String[] categories) {
        StringBuilder mediaId = new StringBuilder(String.join(CATEGORY_SEPARATOR, categories));
        if (itemId != null) {
            mediaId.append(LEAF_SEPARATOR).append(itemId);
        }
        return mediaId.toString();
    }

    /** The categories of a media id, without its item id. */
    public static String[] getHierarchy(String mediaId) {
        int leaf = mediaId.indexOf(LEAF_SEPARATOR);
        return (leaf >= 0 ? mediaId.substring(0, leaf) : mediaId).split(CATEGORY_SEPARATOR);
    }
}
