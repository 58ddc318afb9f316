package com.vallania.sdk.flow.components.nativead;

import com.vallania.sdk.base.common.NativeAdController;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.AdJsonBody;
import com.vallania.sdk.flow.context.ComponentContext;

/**
 * A loaded native ad as the host gets it: the texts and image URLs of its JSON body, to fill the
 * host's views, which it then registers with NativeAd.registerView.
 */
public final class NativeAdResult {
    public final NativeAdController controller;
    public final ComponentContext context;
    public final AdJsonBody body;

    public NativeAdResult(NativeAdController controller, ComponentContext context, AdResponse adResponse) {
        this.controller = controller;
        this.context = context;
        this.body = adResponse.getJsonBody() != null ? adResponse.getJsonBody() : new AdJsonBody();
    }

    public String getTitle() {
        return body.getTitle();
    }

    public String getDescription() {
        return body.getDescription();
    }

    public String getCtaText() {
        return body.getCtaText();
    }

    public String getIconUrl() {
        return body.getIconUrl();
    }

    public String getImageUrl() {
        return body.getImageUrl();
    }

    public Double getRating() {
        return body.getAppRating();
    }
}
