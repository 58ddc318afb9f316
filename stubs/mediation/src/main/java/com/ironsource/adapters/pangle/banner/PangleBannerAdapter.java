package com.ironsource.adapters.pangle.banner;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;

/** Stand-in for ironSource's Pangle banner adapter (vendor internal type): it keeps what it is handed. */
public class PangleBannerAdapter {
    public PAGBannerAd bannerAd;

    public void setBannerAd(PAGBannerAd ad) {
        bannerAd = ad;
    }
}
