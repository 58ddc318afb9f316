package com.vallania.sdk.flow.components.video.strategy;

import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.VideoResponse;
import com.vallania.sdk.flow.components.IAdContainer;
import com.vallania.sdk.flow.context.ComponentContext;

/**
 * Lays out a full-screen banner container that shows the companion (end card) of a VAST video ad.
 */
public final class CompanionVideoInitStrategy extends VastInitStrategy {

    public CompanionVideoInitStrategy(AdResponse adResponse, ComponentContext flowContext) {
        super(adResponse, flowContext);
    }

    @Override
    public boolean canHandle(IAdContainer container) {
        if (!super.canHandle(container)) {
            return false;
        }
        VideoResponse video = adResponse.getVideoResponse();
        return video.getCompanion() != null || (video.getCompanions() != null && video.getCompanions().length > 0);
    }
}
