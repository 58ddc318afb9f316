package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;

/** Stand-in for the Pangle SDK's banner ad (not served by Maven Central): called members only. */
public class PAGBannerAd {
    private final View bannerView;

    public PAGBannerAd(View bannerView) {
        this.bannerView = bannerView;
    }

    public View getBannerView() {
        return bannerView;
    }
}
