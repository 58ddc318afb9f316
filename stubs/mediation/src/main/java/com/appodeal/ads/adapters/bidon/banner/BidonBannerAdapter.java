package com.appodeal.ads.adapters.bidon.banner;

import org.bidon.sdk.ads.banner.BannerView;

/** Stand-in for the Appodeal Bidon banner adapter (vendor internal type): it holds the banner view. */
public class BidonBannerAdapter {
    public BannerView bannerView;
}
