/*
 * Prepares a fullscreen banner container for interstitial responses by building a
 * FullscreenContainerInitConfig whose extras carry the close-button click count and hotspot. Each
 * value comes from the ad response unless the response holds -100 or lower, in which case the unit
 * setting supplies it.
 */
package com.vallania.sdk.flow.components.video.strategy;

import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.UnitSettingHolder;
import com.vallania.sdk.base.common.setting.model.AdUnitSetting;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.flow.components.IAdContainer;
import com.vallania.sdk.flow.components.banner.FullscreenBannerContainer;

import java.util.HashMap;
import java.util.Map;

public final class FullscreenInitStrategy implements ContainerInitStrategy {
    public final AdResponse adResponse;

    public FullscreenInitStrategy(AdResponse adResponse) {
        this.adResponse = adResponse;
    }

    @Override
    public boolean canHandle(IAdContainer container) {
        // Also requires an interstitial response, whereas initialize checks only the container
        // type and a null response and does not repeat the interstitial check.
        return container instanceof FullscreenBannerContainer && adResponse != null && adResponse.isInterstitialType();
    }

    @Override
    public void initialize(IAdContainer container) throws Exception {
        if (!(container instanceof FullscreenBannerContainer)) {
            throw new IllegalArgumentException("Container must be FullscreenBannerContainer");
        }

        if (adResponse == null) {
            throw new Exception("adResponse is null, cannot initialize container");
        }

        FullscreenContainerInitConfig config = initConfigData();
        FullscreenBannerContainer fullscreenContainer = (FullscreenBannerContainer) container;
        fullscreenContainer.initViews(config);
    }

    /**
     * 初始化 Fullscreen 容器配置
     */
    private FullscreenContainerInitConfig initConfigData() {
        FullscreenContainerInitConfig.Builder builder = new FullscreenContainerInitConfig.Builder();

        // 初始化 extras（fullscreen 特有的数据）
        Map<String, Object> extras = new HashMap<>();
        try {
            AdType adType = AdType.fromValue(adResponse.getAdFormat());
            String adUnitId = adResponse.getAdUnitId();
            // 通过 UnitSettingHolder 获取 AdUnitSetting
            AdUnitSetting adUnitSetting = UnitSettingHolder.INSTANCE.getUnitSetting(adType, adUnitId);

            // For example, a response count of -100 falls back to the unit setting, while 0 or 3
            // is used as is; the hotspot below follows the same rule.
            int closeBtClickCount = adResponse.getCloseBtClickCount() > -100
                    ? adResponse.getCloseBtClickCount()
                    : adUnitSetting.closeBtClickCount;
            int closeBtHotspot = adResponse.getCloseBtHotspot() > -100
                    ? adResponse.getCloseBtHotspot()
                    : adUnitSetting.closeBtHotspot;

            extras.put("closeBtClickCount", closeBtClickCount);
            extras.put("closeBtHotspot", closeBtHotspot);
        } catch (Throwable e) {
            // Any failure, such as a null unit setting, is logged and leaves extras empty, because
            // both puts come only after both lookups succeed.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> initConfigData Failed: " + e);
        }
        // Extras are set even when empty, so the builder always receives a non-null map.
        builder.setExtras(extras);

        return builder.build();
    }
}
