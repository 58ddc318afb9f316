package org.bidon.sdk.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the Bidon SDK's banner view (not served by Maven Central): called members only. */
public class BannerView extends FrameLayout {
    private final BannerFormat adSize;

    public BannerView(Context context, BannerFormat adSize) {
        super(context);
        this.adSize = adSize;
    }

    public BannerFormat getAdSize() {
        return adSize;
    }
}
