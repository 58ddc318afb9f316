/*
 * Two view helpers: one decides which half of the screen a view's horizontal center lies in, and
 * one defers a Runnable until a view is actually shown.
 */
package com.tornerel.tax.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class ViewUtils {

    // Returns null when the screen width cannot be determined.
    @SuppressWarnings("ConstantConditions")
    public static Boolean isViewOnLeft(View view) {
        if (view == null) {
            return null;
        }
        Boolean isViewOnLeft = null;
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        // The center uses the on-screen x position. For example, x = 100 and width = 200 give
        // centerX 200, and on a 1080-pixel-wide screen 200 < 540, so the result is true.
        int centerX = viewLocation[0] + (view.getWidth() / 2);
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            if (null != wm) {
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                if (centerX < (displayMetrics.widthPixels / 2)) {
                    isViewOnLeft = true;
                } else {
                    isViewOnLeft = false;
                }
            }
        } catch (Throwable ignore) {
        }
        return isViewOnLeft;
    }

    /**
     * If the view is shown, the Runnable runs at once on the calling thread. Otherwise it runs at
     * the first global layout where the view is shown. If the view is never shown, the listener
     * stays registered and the Runnable never runs.
     */
    public static void runWhenShown(final View view,
                                    final Runnable runnable) {
        if (view == null || runnable == null) return;

        if (view.isShown()) {
            runnable.run();
        } else {
            final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (view.isShown()) {
                        // The listener removes itself before running, so the Runnable runs at most
                        // once even though later layout passes keep happening.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        runnable.run();
                    }
                }
            };
            view.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }
}
