/*
 * Prepares a banner video container. It first checks the container type and that an ad response
 * exists. It then assembles a BannerContainerInitConfig from the unit's ad-label setting and the
 * response's text and icons, and hands it to the container's initViews. A failed label lookup
 * falls back to showing the label, while a failure reading text or icons yields a null config.
 */
package com.vallania.sdk.flow.components.video.strategy;

import android.text.TextUtils;

import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.setting.UnitSettingHolder;
import com.vallania.sdk.base.common.setting.model.AdUnitSetting;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.AdJsonBody;
import com.vallania.sdk.base.network.bean.Icon;
import com.vallania.sdk.base.network.bean.VideoResponse;
import com.vallania.sdk.flow.components.BannerContainerInitConfig;
import com.vallania.sdk.flow.components.IAdContainer;
import com.vallania.sdk.flow.components.video.BannerVideoContainer;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.mobileads.adflow.AdFlowUnit;

/**
 * Banner 视频容器初始化策略
 *
 */
public final class BannerVideoInitStrategy implements ContainerInitStrategy {
    public final AdResponse adResponse;
    public final ComponentContext flowContext;

    public BannerVideoInitStrategy(AdResponse adResponse, ComponentContext flowContext) {
        this.adResponse = adResponse;
        this.flowContext = flowContext;
    }

    @Override
    public boolean canHandle(IAdContainer container) {
        // Matches on container type alone and does not look at adResponse, so a matched container
        // still throws in initialize when the response is null.
        return container instanceof BannerVideoContainer;
    }

    @Override
    public void initialize(IAdContainer container) throws Exception {
        if (!(container instanceof BannerVideoContainer)) {
            throw new IllegalArgumentException("Container must be BannerVideoContainer");
        }

        if (adResponse == null) {
            throw new Exception("adResponse is null, cannot initialize container");
        }

        // The config may be null when reading the response failed; it is passed to initViews
        // unchanged.
        BannerContainerInitConfig config = initConfigData();
        BannerVideoContainer bannerContainer = (BannerVideoContainer) container;
        bannerContainer.initViews(config);
    }

    /**
     * 初始化 Banner 容器配置
     */
    private BannerContainerInitConfig initConfigData() {
        // 1. 获取 showAdLabel（从 AdUnit 配置）
        boolean showAdLabel = true; // 默认值
        try {
            // A null flowContext, or a value that is not an AdFlowUnit, throws here; the catch
            // below swallows it and leaves showAdLabel true.
            AdFlowUnit adModel = (AdFlowUnit) flowContext.get("default_ad_model");
            if (adModel != null) {
                String mUnitId = adModel.getUnitId();
                AdType adType = AdType.fromValue(adModel.adType);
                AdUnitSetting adUnitSetting = UnitSettingHolder.INSTANCE.getUnitSetting(adType, mUnitId);
                // Only showType 1 shows the label, so showType 0 or 2 hides it, while a null
                // setting throws and keeps the default of true.
                showAdLabel = adUnitSetting.showType == 1;
            }
        } catch (Exception e) {
            // 使用默认值
        }

        // 2. 从 adResponse 获取 CTA 文本和 icons
        try {
            AdJsonBody adJsonBody = adResponse.getJsonBody();
            BannerContainerInitConfig.CtaConfig ctaConfig = null;
            if (adJsonBody != null) {
                String title = adJsonBody.getTitle();
                String description = adJsonBody.getDescription();
                String ctaText = adJsonBody.getCtaText();
                // 只要有任何一个文本不为空，就创建 CtaConfig
                if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(description) || !TextUtils.isEmpty(ctaText)) {
                    // Created when at least one of the three strings is non-empty; the others pass
                    // through as they are, so a title alone yields a CtaConfig whose description
                    // and CTA text are null or empty.
                    ctaConfig = new BannerContainerInitConfig.CtaConfig(title, description, ctaText);
                }
            }

            // 3. 从 adResponse 获取 icons
            Icon[] icons = null;
            VideoResponse videoResponse = adResponse.getVideoResponse();
            if (videoResponse != null && videoResponse.getIcon() != null) {
                icons = videoResponse.getIcon();
            }

            // 4. 构建 Config 对象
            return new BannerContainerInitConfig.Builder()
                    .setShowAdLabel(showAdLabel)
                    .setCtaConfig(ctaConfig)
                    .setIcons(icons)
                    .build();
        } catch (Exception e) {
            // 如果获取 CTA 或 icons 失败，返回 null
            return null;
        }
    }
}
