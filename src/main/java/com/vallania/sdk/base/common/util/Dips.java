package com.vallania.sdk.base.common.util;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels of the device's screen.
 */
public final class Dips {

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
