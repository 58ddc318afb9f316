package com.dravivan.sdk.ad.banner;

/**
 * What a {@link BannerAd} shows: the placement it loads, and whether the user may close the banner.
 */
public class BannerAdOptions {
    private final String placementId;
    private final boolean canCloseAd;

    public BannerAdOptions(String placementId, boolean canCloseAd) {
        this.placementId = placementId;
        this.canCloseAd = canCloseAd;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isCanCloseAd() {
        return canCloseAd;
    }
}
