/*
 * Posts banner lifecycle tracking events: banner_container_create with the creation time, and
 * banner_destroy with the destroy reason. Tracking errors are logged, not rethrown.
 */
package com.vallania.sdk.flow.components.helper;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public abstract class BannerTrackerHelper {

    public static void trackCreate(AdResponse response, ComponentContext state) {
        // A null context or response posts no event.
        if (state == null || response == null) return;
        try {
            TrackEventData data = new TrackEventData(response, state, "banner_container_create");
            // The creation time is wall-clock milliseconds taken at the moment of the call.
            data.addExtra("create_time", System.currentTimeMillis());
            TrackManager.getInstance().postEvent(data);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [BannerTrackerHelper] trackDestroy Failed: ", e));
        }
    }

    public static void trackDestroy(ComponentContext state, String destroyFrom) {
        try {
            // The "show_error" reason is replaced according to whether the context holds a
            // "show_ad" response: sdk_get_session if it does, sdk_no_session if not. Every other
            // reason, including null, is sent unchanged.
            if ("show_error".equals(destroyFrom)) {
                AdResponse response = (AdResponse) state.get("show_ad");
                destroyFrom = (response == null) ? "sdk_no_session" : "sdk_get_session";
            }
            TrackManager.getInstance().postEvent(new TrackEventData(state, "banner_destroy")
                    .addExtra("destroy_from", destroyFrom));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [BannerTrackerHelper] trackDestroy Failed: ", e));
        }
    }
}
