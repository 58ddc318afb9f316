/*
 * Reports one "domain_switching" tracking event for an attempt made on a host after another host
 * failed, carrying the outcome status, the previous and new host, and the request path.
 */
package com.vallania.sdk.base.network.host;

import android.text.TextUtils;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

/**
 * 主域名切换埋点上报。
 */
public abstract class HostSwitchTracker {

    public static void trackSwitch(String before, String after, String path, String status, Throwable reason) {
        try {
            // Nothing is sent when either host is empty.
            if (TextUtils.isEmpty(before) || TextUtils.isEmpty(after)) return;
            TrackEventData event = new TrackEventData(null, "domain_switching");
            event.addParam("status", status);
            // error_code is the HTTP status found in reason's cause chain, or 0 when none is found
            // or reason is null; error_msg is reason's message or an empty string.
            int code = 0;
            try {
                int httpStatus = HostFailureUtils.getHttpStatus(reason);
                if (httpStatus > 0) {
                    code = httpStatus;
                }
            } catch (
                    java.lang.Throwable ignored) {
            }
            event.addParam("error_code", code);
            String msg = "";
            if (reason != null) {
                try {
                    if (reason.getMessage() != null) {
                        msg = reason.getMessage();
                    }
                } catch (
                        java.lang.Throwable ignored) {
                }
            }
            event.addParam("error_msg", msg);
            event.addExtra("before_host", before);
            event.addExtra("after_host", after);
            event.addExtra("path", path);
            // Any failure while building or sending the event is logged and dropped, so the
            // request flow is not affected.
            TrackManager.getInstance().collectMetric(event);
        } catch (java.lang.Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostTracker] trackSwitch failed: ", throwable));
        }
    }
}
