/*
 * Sets the Wear OS skip-to-next and skip-to-previous slot reservation flags in session extras
 * through CarHelper.setFlag, so each false removes its key.
 */
package com.draberia.cordova.plugins.radioportal.utils;

import android.os.Bundle;

/** Media session extras for Wear OS. */
public final class WearHelper {
    private static final String SLOT_RESERVATION_SKIP_TO_NEXT =
            "android.support.wearable.media.extra.RESERVE_SLOT_SKIP_TO_NEXT";
    private static final String SLOT_RESERVATION_SKIP_TO_PREVIOUS =
            "android.support.wearable.media.extra.RESERVE_SLOT_SKIP_TO_PREVIOUS";

    private WearHelper() {
    }

    /**
     * Unlike CarHelper's version, there is no queue slot here. Only these two keys are touched,
     * and other extras are left as they are.
     */
    public static void setSlotReservationFlags(Bundle extras, boolean reserveSkipToNextSlot,
            boolean reserveSkipToPreviousSlot) {
        CarHelper.setFlag(extras, SLOT_RESERVATION_SKIP_TO_NEXT, reserveSkipToNextSlot);
        CarHelper.setFlag(extras, SLOT_RESERVATION_SKIP_TO_PREVIOUS, reserveSkipToPreviousSlot);
    }
}
