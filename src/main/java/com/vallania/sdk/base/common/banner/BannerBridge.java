package com.vallania.sdk.base.common.banner;

import com.vallania.sdk.base.common.webview.AdWebCallback;

public final class BannerBridge implements AdWebCallback {

    public final BannerAdView owner;

    public BannerBridge(BannerAdView owner) {
        this.owner = owner;
    }
}
