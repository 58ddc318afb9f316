package com.vallania.sdk.base.common.util;

import android.app.Activity;
import android.graphics.Rect;

/**
 * Window size from WindowMetrics (API 30+).
 */
public abstract class WindowSizeUtils {
    /**
     * @return int[] = {width, height} in pixels
     */
    public static int[] getWindowSize(Activity activity) {
        Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
        return new int[]{bounds.width(), bounds.height()};
    }
}
