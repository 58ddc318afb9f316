package com.appodeal.ads;

import android.app.Activity;
import android.widget.FrameLayout;

/** Stand-in for the Appodeal SDK's banner container layout (host program): called members only. */
public class BannerContainerLayout extends FrameLayout {
    public int horizontalOffset;
    public int verticalOffset;

    public BannerContainerLayout(Activity activity) {
        super(activity);
    }
}
