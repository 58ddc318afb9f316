package com.vallania.sdk.base.common.mraid.v2;

import com.vallania.sdk.base.common.banner.BannerCallback;

/**
 * The ad view's callback, which the MRAID web views report their page's start and links to.
 */
public final class BannerHolder {
    public BannerCallback callback;
}
