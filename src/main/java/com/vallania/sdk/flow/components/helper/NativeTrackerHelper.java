/*
 * Posts a native_destroy tracking event with the reason the native ad was destroyed, logging any
 * tracking error instead of throwing.
 */
package com.vallania.sdk.flow.components.helper;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public abstract class NativeTrackerHelper {

    public static void trackNativeDestroy(ComponentContext state, String destroyFrom) {
        try {
            if ("show_error".equals(destroyFrom)) {
                // A null context counts as having no session, so ("show_error", null) is sent as
                // "sdk_no_session". Other reasons are sent unchanged.
                AdResponse response = state == null ? null : (AdResponse) state.get("show_ad");
                destroyFrom = (response == null) ? "sdk_no_session" : "sdk_get_session";
            }
            TrackManager.getInstance().postEvent(new TrackEventData(state, "native_destroy")
                    .addExtra("destroy_from", destroyFrom));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [NativeTrackerHelper] trackNativeDestroy Failed: ", e));
        }
    }
}
