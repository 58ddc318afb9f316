/*
 * Builds one FullscreenContainerInitConfig from the ad response, the flow context and the ad
 * unit's settings, then hands it to the container's initViews. canHandle only checks the container
 * type, so initialize relies on being called for a FullscreenVideoContainer; the cast fails
 * otherwise.
 */
package com.vallania.sdk.flow.components.video.strategy;

import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.setting.UnitSettingHolder;
import com.vallania.sdk.base.common.setting.model.AdUnitSetting;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.AdJsonBody;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.flow.components.IAdContainer;
import com.vallania.sdk.flow.components.video.FullscreenVideoContainer;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridAdPolicy;
import com.vallania.sdk.flow.components.video.template.style.model.StyleConfig;
import com.vallania.sdk.flow.context.ComponentContext;

/**
 * Lays out a full-screen video (rewarded or interstitial): the ad's template, native (1200–1210)
 * or hybrid, in its orientation, with its call-to-action texts, template data and style.
 */
public final class HybridInitStrategy implements ContainerInitStrategy {
    public final AdResponse adResponse;
    public final ComponentContext flowContext;

    public HybridInitStrategy(AdResponse adResponse, ComponentContext flowContext) {
        this.adResponse = adResponse;
        this.flowContext = flowContext;
    }

    @Override
    public boolean canHandle(IAdContainer container) {
        return container instanceof FullscreenVideoContainer;
    }

    @Override
    public void initialize(IAdContainer container) throws Exception {
        // A missing response is reported as a checked exception instead of building an empty
        // config; a null flowContext is allowed and only loses the style.
        if (adResponse == null) {
            throw new Exception("adResponse is null, cannot initialize container");
        }
        FullscreenContainerInitConfig.Builder builder = new FullscreenContainerInitConfig.Builder();
        builder.templateId = adResponse.getAdTemplateId();
        // Only an ort of 2 stays 2; every other value, including 0 or unknown ones, falls back to
        // 1.
        builder.orientation = adResponse.getOrt() == 2 ? 2 : 1;
        builder.adInfo = adResponse;
        builder.templateData = adResponse.getTemplateData();
        builder.webOnlyPlayback = HybridAdPolicy.isHybridTemplate(adResponse);
        Object style = flowContext == null ? null : flowContext.get("template_style");
        // A "template_style" entry of any other type, or no entry, leaves styleConfig null.
        builder.styleConfig = style instanceof StyleConfig ? (StyleConfig) style : null;
        AdJsonBody body = adResponse.getJsonBody();
        // Without a JSON body no CtaConfig is attached at all, so ctaConfig stays at the builder's
        // default.
        if (body != null) {
            FullscreenContainerInitConfig.CtaConfig cta = new FullscreenContainerInitConfig.CtaConfig();
            cta.title = body.getTitle();
            cta.description = body.getDescription();
            cta.buttonText = body.getCtaText();
            cta.iconUrl = body.getIconUrl();
            // A missing rating becomes 0 instead of failing when a null is unboxed.
            cta.rating = body.getAppRating() == null ? 0 : body.getAppRating();
            cta.downloadCount = body.getDownloadCounbt();
            cta.reviewCount = body.getUserReviews();
            builder.ctaConfig = cta;
        }
        // The unit setting is looked up under the ad's own type: a rewarded response under
        // REWARDED_VIDEO, any other under INTERSTITIAL. A missing setting gives a close-click
        // delay of 0.
        AdType adType = adResponse.isRewardAdType() ? AdType.REWARDED_VIDEO : AdType.INTERSTITIAL;
        AdUnitSetting setting = UnitSettingHolder.INSTANCE.getUnitSetting(adType, adResponse.getAdUnitId());
        builder.closeClickDelay = setting == null ? 0 : setting.closeClickDelay;
        ((FullscreenVideoContainer) container).initViews(builder.build());
    }
}
