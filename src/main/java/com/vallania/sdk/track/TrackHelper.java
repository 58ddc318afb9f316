/*
 * Static entry points that turn ad lifecycle incidents into named metrics: MRAID checks, end card
 * failures, tracking URL outcomes, the exit confirm popup and DNT status. Each one builds a
 * TrackEventData under a fixed placement name, attaches params or extras, and hands it to
 * TrackManager.getInstance().collectMetric. All except trackImp and trackReward wrap that work in
 * a try/catch, so a failure is only logged. reportTrack is gated on isTrackingEnabled, and
 * trackImp and trackReward report only results not flagged skip.
 */
package com.vallania.sdk.track;

import com.vallania.sdk.base.common.LogMessages;
import android.os.SystemClock;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.TrackUrlResult;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Companion;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentError;

public abstract class TrackHelper {
    /**
     * Passes both the response and the context, so non-empty response fields override the
     * context-derived ones.
     */
    public static void trackInvalidMraid(AdResponse adResponse, ComponentContext componentContext) {
        try {
            TrackEventData trackEventData = new TrackEventData(adResponse, componentContext,
                    "invalid_mraid");
            TrackManager.getInstance().collectMetric(trackEventData);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TrackHelper]  trackInvalidMraid Failed: ", e));
        }

    }

    /**
     * With no context and no response, the data has hbFlag -1 and sessionId
     * "component_context_null_session_id", plus the given describe text.
     */
    public static void trackComponentContextNull(String describe) {
        try {
            TrackEventData trackEventData = new TrackEventData(null,
                    null, "component_context_null").addParam("describe", describe);
            TrackManager.getInstance().collectMetric(trackEventData);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TrackHelper]  trackComponentContextNull Failed: ", e));
        }
    }

    public static void trackMraidPreSupport(ComponentContext componentContext,
                                            AdResponse adResponse, int type) {
        try {
            // The numeric type is converted by AdResponse.getMraidType into the string sent as
            // web_load_type.
            String actual = AdResponse.getMraidType(type);
            TrackEventData trackEventData = new TrackEventData(adResponse, componentContext,
                    "mraid_pre_support").addParam("web_load_type", actual);

            TrackManager.getInstance().collectMetric(trackEventData);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TrackHelper]  trackInvalidMraid Failed: ", e));
        }
    }

    /**
     * Same shape as trackMraidPreSupport, under placement "mraid_post_support".
     */
    public static void trackMraidPostSupport(ComponentContext componentContext,
                                             AdResponse adResponse, int type) {
        try {
            String actual = AdResponse.getMraidType(type);
            TrackEventData trackEventData = new TrackEventData(adResponse, componentContext,
                    "mraid_post_support").addParam("web_load_type", actual);

            TrackManager.getInstance().collectMetric(trackEventData);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TrackHelper]  trackInvalidMraid Failed: ", e));
        }
    }

    /**
     * A null response makes the constructor stop after the context part, so only context-derived
     * fields are filled.
     */
    public static void trackExecuteException(ComponentContext componentContext, String describe) {
        try {
            TrackEventData trackEventData = new TrackEventData(null,
                    componentContext, "component_execute_exception").addParam("describe", describe);
            TrackManager.getInstance().collectMetric(trackEventData);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TrackHelper]  trackExecuteException Failed: ", e));
        }
    }

    /**
     * True only when a settings response exists and trackUrlResultEnabled is exactly 1. A missing
     * response, any other value or an exception gives false.
     */
    public static boolean isTrackingEnabled() {
        try {
            AppSettingManager settingManager = AppSettingHolder.instance;
            if (settingManager.response != null && settingManager.response.trackUrlResultEnabled == 1) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * startTime must come from SystemClock.elapsedRealtime, because the duration subtracts it from
     * that same clock.
     */
    public static void trackEndcardLoadFailed(Companion application,
                                              String messsage, long startTime,
                                              ComponentContext componentContext) {
        try {
            int endCardType = 0;
            String endCardMraidType = "";
            // Without companion data, the end card type is 0 and the web load type is an empty
            // string.
            if (application != null) {
                endCardType = application.getEndCardType();
                endCardMraidType = AdResponse.getMraidType(application.getEndCardMraid());
            }

            // For example, a start of 10000 and a current reading of 12500 give a duration of 2500
            // ms.
            long loadEndCardDuration = SystemClock.elapsedRealtime() - startTime;

            TrackEventData trackEventData = new TrackEventData(componentContext,
                    "endcard_load_failed")
                    .addParam("web_load_type", endCardMraidType)
                    .addExtra("endcard_webview_type", endCardType)
                    .addParam("error_msg", messsage)
                    .addParam("duration", loadEndCardDuration);

            TrackManager.getInstance().collectMetric(trackEventData);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TrackHelper]  trackEndcardLoadFailed Failed: ", e));
        }
    }

    /**
     * Returns before building anything when isTrackingEnabled is false. Success is sent twice: as
     * the boolean tracking_status param and as the string extra tracking_result.
     */
    public static void reportTrack(ComponentContext componentContext,
                                             String trackUrl, int retryCount,
                                             String method, boolean success,
                                             int statusCode, String message, long duration) {
        if (!isTrackingEnabled()) {
            return;
        }
        try {
            TrackEventData trackEventData = new TrackEventData(
                    componentContext,
                    "track_url_network_result")
                    .addParam("tracking_status", success)
                    .addParam("track_url", trackUrl)
                    .addParam("retry_count", retryCount)
                    .addParam("duration", duration)
                    .addExtra("method", method)
                    .addExtra("tracking_result", success ? "success" : "failed");
            // Only a failure adds error_code and error_msg, and a null message is sent as "".
            if (!success) {
                trackEventData.addParam("error_code", statusCode)
                        .addParam("error_msg", message != null ? message : "");
            }
            TrackManager.getInstance().collectMetric(trackEventData);
        } catch (Exception e) {
            VallaniaLog.log(
                    VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TrackHelper] trackUrlNetworkResult failed: ", e));
        }
    }

    /**
     * Unlike trackEndcardLoadFailed, the start time here is read from the context's
     * web_view_load_start_time rather than passed in.
     */
    public static void trackEndcardShowFailed(
            Companion application,
            ComponentError componentError,
            ComponentContext componentContext) {
        try {
            long startTime = 0;
            if (componentContext != null) {
                Long storedStartTime =
                        (Long) componentContext.get("web_view_load_start_time");
                // If the key is missing or there is no context, startTime stays 0, so the reported
                // duration equals the whole elapsedRealtime reading.
                if (storedStartTime != null) {
                    startTime = storedStartTime;
                }
            }
            int endCardType = 0;
            String endCardMraidType = "";

            if (application != null) {
                endCardType = application.getEndCardType();
                endCardMraidType =
                        AdResponse.getMraidType(application.getEndCardMraid());
            }

            long loadEndCardDuration = SystemClock.elapsedRealtime() - startTime;

            TrackEventData trackEventData = new TrackEventData(componentContext,
                    "endcard_show_failed")
                    .addParam("web_load_type", endCardMraidType)
                    .addExtra("endcard_webview_type", endCardType)
                    .addParam("error_msg", componentError != null ? componentError.getMessage() : "")
                    .addParam("duration", loadEndCardDuration);
            TrackManager.getInstance().collectMetric(trackEventData);
        } catch (Exception e) {
            VallaniaLog.log(
                    VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TrackHelper]  trackEndcardShowFailed Failed: ", e));
        }
    }

    /**
     * isSkip starts true, so if reading the result throws, nothing is sent, and only a result not
     * flagged skip is reported. Building and collecting run outside any try here, so their
     * exceptions reach the caller.
     */
    public static void trackImp(ComponentContext context, TrackUrlResult apiResult) {

        if (apiResult != null) {
            boolean isSuccess = false;
            String message ;
            String url = "";
            int retry = 0;
            boolean isSkip = true;
            try {
                isSuccess = apiResult.success;
                url = apiResult.url;
                isSkip = apiResult.skip;
                message = apiResult.message;;
                retry = apiResult.retryCount;

            } catch (Exception e) {
               message  = e.getMessage();
               isSkip = true;
            }
            if (!isSkip) {
                TrackEventData trackEventData = new TrackEventData(context, "track_imp")
                        .addParam("tracking_status", isSuccess)
                        .addParam("error_msg", message)
                        .addParam("retry_count", retry)
                        .addParam("track_url", url);
                TrackManager.getInstance().collectMetric(trackEventData);
            }
        }
    }

    /**
     * Both durations go into extras unchanged, in whatever unit the caller used.
     */
    public static void trackExitConfirmPopupShow(ComponentContext componentContext,
                                            long actualDuration, long realDuration) {
        try {
            TrackEventData trackEventData = new TrackEventData(componentContext,
                    "exit_confirm_show").addExtra("actual_video_duration",
                    actualDuration).addExtra("watch_duration", realDuration);
            TrackManager.getInstance().collectMetric(trackEventData);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat(">> [TrackHelper] trackExitConfirmShow Failed: ", e));
        }
    }

    /**
     * The flag is sent as the string "true" or "false". With no context, hbFlag is -1 and
     * sessionId is "dnt_status_session_id".
     */
    public static void trackDntStatus(boolean describe) {
        try {
            TrackEventData trackEventData = new TrackEventData(null,
                    null, "dnt_status").addParam("describe", describe ? "true" : "false");
            TrackManager.getInstance().collectMetric(trackEventData);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TrackHelper]  trackDntStatus Failed: ", e));
        }
    }

    /**
     * Same flow as trackImp, including the skip rule and the uncaught collect step, under
     * placement "track_reward".
     */
    public static void trackReward(ComponentContext context, TrackUrlResult apiResult) {
        if (apiResult != null) {
            boolean isSuccess = false;
            String message ;
            String url = "";
            int retry = 0;
            boolean isSkip = true;
            try {
                isSuccess = apiResult.success;
                url = apiResult.url;
                isSkip = apiResult.skip;
                message = apiResult.message;;
                retry = apiResult.retryCount;

            } catch (Exception e) {
                message  = e.getMessage();
                isSkip = true;
            }
            if (!isSkip) {
                TrackEventData trackEventData = new TrackEventData(context, "track_reward")
                        .addParam("tracking_status", isSuccess)
                        .addParam("error_msg", message)
                        .addParam("retry_count", retry)
                        .addParam("track_url", url);
                TrackManager.getInstance().collectMetric(trackEventData);
            }
        }
    }

}
