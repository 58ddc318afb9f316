/*
 * Rebuilds the banner container on top of an activity. Any container left from an earlier run is
 * hidden and detached first. A new transparent BannerContainerLayout is then created, with gravity
 * and pixel offsets taken from the horizontal and vertical modes, and the given layout is placed
 * inside it.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class BannerLayoutRunnable implements Runnable {

    public final AppodealUnityBannerView bannerView;
    public final Activity activity;
    public final int adType;
    public final int width;
    public final int horizontalMode;
    public final int verticalMode;
    public final FrameLayout layout;

    public BannerLayoutRunnable(AppodealUnityBannerView bannerView, Activity activity, int adType, int width, int horizontalMode, int verticalMode, FrameLayout layout) {
        this.bannerView = bannerView;
        this.activity = activity;
        this.adType = adType;
        this.width = width;
        this.horizontalMode = horizontalMode;
        this.verticalMode = verticalMode;
        this.layout = layout;
    }

    @Override
    public final void run() {
        // Clearing the old container first keeps one banner container attached per bannerView;
        // without it, each run would stack another full-screen layer over the content.
        if (bannerView.container != null) {
            Appodeal.hide(activity, adType);
            if (bannerView.container.getParent() != null && bannerView.container.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerView.container.getParent()).removeView(bannerView.container);
            }
            bannerView.container = null;
        }

        // Horizontal gravity is RIGHT for -3, CENTER_HORIZONTAL for -2 or -1, and LEFT for
        // anything else, including -4 and plain offsets. Vertical gravity is BOTTOM for 8 and TOP
        // otherwise. For example, horizontalMode 40 with verticalMode 8 gives LEFT|BOTTOM, a
        // horizontal offset of 40 and a vertical offset of 0.
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT,
                (horizontalMode == -3 ? Gravity.RIGHT : horizontalMode == -2 || horizontalMode == -1 ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT) |
                        (verticalMode == 8 ? Gravity.BOTTOM : Gravity.TOP));
        bannerView.container = new BannerContainerLayout(activity);
        BannerContainerLayout container = bannerView.container;
        // Anchored positions get no extra offset; any other value is used as the offset itself
        container.horizontalOffset = horizontalMode == -4 || horizontalMode == -3 || horizontalMode == -2 || horizontalMode == -1 ? 0 : horizontalMode;
        // Mode 16 keeps TOP gravity with no offset. Any other value except 8 also means TOP,
        // shifted by that value.
        container.verticalOffset = verticalMode == 8 || verticalMode == 16 ? 0 : verticalMode;
        container.requestLayout();
        container.invalidate();
        bannerView.container.setBackgroundColor(Color.TRANSPARENT);
        bannerView.container.addView(layout, bannerParams);

        // The container fills the whole content area, so the banner's gravity inside it places the
        // banner anywhere on screen.
        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(bannerView.container, backgroundParams);
    }

}
