/*
 * Reads an ad response's template ID and hybrid template config flags to decide three things:
 * whether the hybrid template is used, whether its reward mode is on, and whether a native
 * fallback is allowed. All three checks share the ID window 12990001 to 12999999. A null response,
 * a missing template or a missing config makes isHybridTemplate false and allowsNativeFallback
 * true.
 */
package com.vallania.sdk.flow.components.video.template.hybrid;

import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.HybridTemplate;
import com.vallania.sdk.base.network.bean.HybridTemplateConfig;

public abstract class HybridAdPolicy {

    // 模板 ID 在混合区间内、不是混合模板且 fallbackFlag=0 时返回 false，其余返回 true
    public static boolean allowsNativeFallback(AdResponse adResponse) {
        if (adResponse == null) {
            return true;
        }
        if (isHybridTemplate(adResponse)) {
            return true;
        }
        int templateId = adResponse.getAdTemplateId();
        if (templateId < 12990001 || templateId > 12999999) {
            return true;
        }
        HybridTemplate ht = adResponse.getHybridTemplate();
        HybridTemplateConfig htc = ht == null ? null : ht.config;
        return htc == null || htc.fallbackFlag != 0;
    }

    // 混合模板的激励广告且 rewardFlag=0 时返回 true
    public static boolean isHybridRewardEnabled(AdResponse adResponse) {
        // isHybridTemplate rejects a null response first, so isRewardAdType is never called on
        // null.
        if (!isHybridTemplate(adResponse) || !adResponse.isRewardAdType()) {
            return false;
        }
        HybridTemplate ht = adResponse.getHybridTemplate();
        HybridTemplateConfig htc = ht == null ? null : ht.config;
        return htc != null && htc.rewardFlag == 0;
    }

    public static boolean isHybridTemplate(AdResponse adResponse) {
        if (adResponse == null) {
            return false;
        }
        int templateId = adResponse.getAdTemplateId();
        if (templateId < 12990001 || templateId > 12999999) {
            return false;
        }
        HybridTemplate ht = adResponse.getHybridTemplate();
        HybridTemplateConfig htc = ht == null ? null : ht.config;
        // Only a config with hybridFlag 0 counts; for example, ID 12990005 with hybridFlag 1 is
        // not hybrid.
        return htc != null && htc.hybridFlag == 0;
    }
}
