package com.vallania.sdk.flow.components.video.template.hybrid;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.HybridTemplate;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public abstract class HybridTemplateTracker {

    public static void reportFallback(ComponentContext componentContext,
                                      AdResponse adResponse,
                                      int errorCode,
                                      String errorMsg) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "[HybridTemplateTracker] fallback code=" + errorCode + " msg=" + errorMsg);
        if (componentContext == null) {
            return;
        }

        try {
            TrackEventData event = new TrackEventData(adResponse, componentContext, "hybrid_template_fallback")
                    .addParam("error_code", errorCode)
                    .addParam("error_msg", errorMsg);

            HybridTemplate hybridTemplate = adResponse == null ? null : adResponse.getHybridTemplate();
            if (hybridTemplate != null) {
                event.addExtra("def_id", hybridTemplate.getDefTemplateId());
            }

            TrackManager.getInstance().postEvent(event);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("[HybridTemplateTracker] reportFallback failed: ", t));
        }
    }
}
