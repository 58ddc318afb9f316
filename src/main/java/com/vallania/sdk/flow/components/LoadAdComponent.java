/*
 * Marks the start of ad loading on a background thread for the load_ad_scene flow. It keeps the
 * incoming JSON as this component's config, writes a status flag into the shared context and
 * reports completion through the callback. Any exception on the way becomes an error callback
 * instead.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ComponentError;

import org.json.JSONObject;

@SceneComponent(threadMode = SceneComponent.ThreadMode.BACKGROUND, value = "load_ad_scene")
public class LoadAdComponent extends BaseComponent {

    @Override
    public final void execute(final ComponentContext context, final MainThreadCallback mainThreadCallback, final JSONObject jsonObject) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [LoadAdComponent] start");
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "start LoadAdComponent");
            VallaniaLog.logDuration(14);
            this.config = jsonObject;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoadAdComponent onComplete");
            if (context != null){
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "广告加载流程开始，adSessionId=" + context.get("adSessionId"));
            }
            if (context != null){
                // Later steps can read load_campaign_status from the shared context. It is written
                // only when a context was passed in.
                context.put("load_campaign_status",  "doing");
            }
            VallaniaLog.logDuration(15);
            mainThreadCallback.onComplete();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to execute load ad scene", e);
            // Reached only when an earlier step threw. The exception message is appended so the
            // flow sees the cause.
            mainThreadCallback.onError(ComponentError.createCustomInternalMsg(20106, "Failed to execute load ad scene " + e.getMessage()));
        }
    }
}
