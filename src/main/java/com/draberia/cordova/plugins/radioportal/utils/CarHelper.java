/*
 * Writes the Android Auto slot reservation flags into media session extras and recognises the Auto
 * app's package. setFlag either stores true or removes the key, so a cleared flag leaves no entry
 * at all. WearHelper reuses setFlag for its own keys.
 */
package com.draberia.cordova.plugins.radioportal.utils;

import android.os.Bundle;

/** Media session extras for Android Auto, and its package. */
public final class CarHelper {
    /**
     * Only this exact package counts as a car caller. The comparison is case-sensitive, and a null
     * packageName gives false.
     */
    private static final String AUTO_APP_PACKAGE_NAME = "com.google.android.projection.gearhead";
    private static final String SLOT_RESERVATION_QUEUE =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_QUEUE";
    private static final String SLOT_RESERVATION_SKIP_TO_NEXT =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT";
    private static final String SLOT_RESERVATION_SKIP_TO_PREVIOUS =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS";

    private CarHelper() {
    }

    /** Sets the flags that keep a slot free for each of the three actions, or clears them. */
    public static void setSlotReservationFlags(Bundle extras, boolean reservePlayingQueueSlot,
            boolean reserveSkipToNextSlot, boolean reserveSkipToPreviousSlot) {
        setFlag(extras, SLOT_RESERVATION_QUEUE, reservePlayingQueueSlot);
        setFlag(extras, SLOT_RESERVATION_SKIP_TO_NEXT, reserveSkipToNextSlot);
        setFlag(extras, SLOT_RESERVATION_SKIP_TO_PREVIOUS, reserveSkipToPreviousSlot);
    }

    public static boolean isValidCarPackage(String packageName) {
        return AUTO_APP_PACKAGE_NAME.equals(packageName);
    }

    static void setFlag(Bundle extras, String key, boolean value) {
        if (value) {
            extras.putBoolean(key, true);
        } else {
            // The key is removed rather than set to false, so a flag that was never set and a
            // cleared flag look the same to anything reading the extras.
            extras.remove(key);
        }
    }
}
