package com.vallania.sdk.flow.components.video.strategy;

import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.flow.components.IAdContainer;
import com.vallania.sdk.flow.components.banner.FullscreenBannerContainer;
import com.vallania.sdk.flow.context.ComponentContext;

/**
 * Lays out a full-screen banner container that shows a VAST video ad's web content rather than an
 * interstitial web ad (those are FullscreenInitStrategy's).
 */
public class VastInitStrategy implements ContainerInitStrategy {
    public final AdResponse adResponse;

    public VastInitStrategy(AdResponse adResponse, ComponentContext flowContext) {
        this.adResponse = adResponse;
    }

    @Override
    public boolean canHandle(IAdContainer container) {
        return container instanceof FullscreenBannerContainer && adResponse != null
                && !adResponse.isInterstitialType() && adResponse.getVideoResponse() != null;
    }

    @Override
    public void initialize(IAdContainer container) throws Exception {
        ((FullscreenBannerContainer) container).initViews(new FullscreenContainerInitConfig.Builder().build());
    }
}
