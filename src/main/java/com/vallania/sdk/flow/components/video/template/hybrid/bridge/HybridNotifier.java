/*
 * Sends SDK-to-page events through a HybridBridge. Events go either as plain CTA messages or as
 * callback requests tagged with an id that the bridge records, so a reply can be matched to its
 * action.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.bean.HybridTemplateConfig;

import java.util.LinkedHashMap;

public final class HybridNotifier {
    public final HybridTemplateConfig config;
    /** When the page was last told the video progress (elapsed realtime ms); 0 before the first report. */
    public long progressAnchorMs;
    public final HybridBridge bridge;

    public HybridNotifier(HybridBridge bridge, HybridTemplateConfig hybridTemplateConfig) {
        progressAnchorMs = 0L;
        this.bridge = bridge;
        // A null config is replaced by a default instance, so config is never null.
        if (hybridTemplateConfig == null) {
            hybridTemplateConfig = new HybridTemplateConfig();
        }
        config = hybridTemplateConfig;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridBridge] init SDK->H5 notifier, v_pro_interval=" + hybridTemplateConfig.vProInterval);
    }

    public final void dispatchEvent(String actionType, LinkedHashMap eventData) {
        if (bridge == null) return;
        if (eventData != null && !eventData.isEmpty()) {
            bridge.sendCta(actionType, eventData);
        } else {
            bridge.queueOrSend("cta://".concat(actionType));
        }
    }

    public final void dispatchCallback(String actionType, LinkedHashMap eventData) {
        if (bridge == null) return;
        // Ids come from the bridge's shared counter and are stored with the action type before
        // sending, so even an immediate reply can be matched.
        String callbackIdStr = String.valueOf(bridge.callbackSeq.getAndIncrement());
        bridge.pendingCallbacks.put(callbackIdStr, actionType);
        // The caller's map is copied so that adding callbackid leaves it unchanged.
        LinkedHashMap<String, Object> eventDataCopy = eventData != null ? new LinkedHashMap<String, Object>(eventData) : new LinkedHashMap<String, Object>();
        eventDataCopy.put("callbackid", callbackIdStr);
        bridge.sendCta(actionType, eventDataCopy);
    }
}
