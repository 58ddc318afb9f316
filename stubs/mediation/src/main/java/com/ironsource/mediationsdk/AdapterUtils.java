package com.ironsource.mediationsdk;

import android.content.Context;
import android.content.res.Configuration;

/** Stand-in for the ironSource mediation SDK's adapter utilities (host program): called members only. */
public final class AdapterUtils {

    private AdapterUtils() {
    }

    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int dpToPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
