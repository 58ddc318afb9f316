/*
 * Wraps an ApiResultCallback so that each API result goes through tracking before it reaches the
 * wrapped callback. When the result is a TrackUrlResult, it may build a retry-report metric and
 * passes that metric, or null, to TrackManager. It then sends the result to TrackHelper based on
 * the API name. Last, it forwards the unchanged result to the wrapped callback, if one is set.
 */
package com.vallania.sdk.flow.api;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.TrackUrlResult;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackHelper;
import com.vallania.sdk.track.TrackManager;

class TrackingApiProviderClosure implements ApiResultCallback {

    /**
     * Chooses which TrackHelper method, if any, receives the result in onResult.
     */
    public final String apiName;
    public final ComponentContext context;
    public final ApiResultCallback callback;

    public TrackingApiProviderClosure(TrackingApiProvider provider, String apiName, ComponentContext context, ApiResultCallback callback) {
        this.apiName = apiName;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onResult(Object result) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackingApiProvider execute: " + apiName + "   result = " + result);

        // This stays null unless a TrackUrlResult meets all three retry conditions below.
        TrackEventData trackErrorMetric = null;
        if (result instanceof TrackUrlResult) {
            boolean shouldReportUrl = false;
            int retry = 0;
            boolean isRetryEnd = true;
            String errorMsg;
            String errorUrl = "";
            String trackSource = "native";
            // The defaults here stand if reading the result fails; errorMsg then holds the
            // exception message.
            try {
                TrackUrlResult apiResult = (TrackUrlResult) result;
                shouldReportUrl = apiResult.success;
                errorMsg = apiResult.message;
                errorUrl = apiResult.url;
                isRetryEnd = apiResult.skip;
                retry = apiResult.retryCount;
                trackSource = apiResult.type;
            } catch (Exception e) {
                errorMsg = e.getMessage();
                errorUrl = "";
                trackSource = "native";
            }
            // A metric is built only for a retried attempt that is not final. For example,
            // success=true, skip=false, retryCount=2 and a non-empty url give
            // "track_report_success" with retry_count 2. A retryCount of 0 or skip=true builds
            // nothing.
            if (!TextUtils.isEmpty(errorUrl) && !isRetryEnd && retry > 0) {
                trackErrorMetric = new TrackEventData(context, shouldReportUrl
                        ? "track_report_success" : "track_report_fail")
                        .addParam("tracking_status", shouldReportUrl)
                        .addParam("error_msg", errorMsg)
                        .addParam("retry_count", retry)
                        .addParam("track_url", errorUrl);
                if (!TextUtils.isEmpty(trackSource)) {
                    trackErrorMetric.addExtra("track_source", trackSource);
                }
            }
        }
        // This runs on every result, including non-TrackUrlResult ones, and receives null when no
        // metric was built.
        TrackManager.getInstance().collectMetric(trackErrorMetric);
        // Any failure in the name routing is swallowed, so the wrapped callback below is still
        // called.
        try {
            if (result instanceof TrackUrlResult) {
                String shouldReportUrl = apiName;
                ComponentContext adContext = context;
                TrackUrlResult apiResult = (TrackUrlResult) result;
                if (!TextUtils.isEmpty(shouldReportUrl)) {
                    // The starting value matches neither case in the second switch. Names other
                    // than the two compared here, and hash collisions that fail equals, therefore
                    // leave the result untracked.
                    char methodIndex = 65535;
                    switch (shouldReportUrl.hashCode()) {
                        case -1324574857:
                            if (shouldReportUrl.equals("trackAdImpression")) {
                                methodIndex = 0;
                            }
                            break;
                        case -135054435:
                            if (shouldReportUrl.equals("trackAdReward")) {
                                methodIndex = 1;
                            }
                            break;
                    }
                    switch (methodIndex) {
                        case 0:
                            TrackHelper.trackImp(adContext, apiResult);
                            break;
                        case 1:
                            TrackHelper.trackReward(adContext, apiResult);
                            break;
                    }
                }
            }
        } catch (Throwable throwable) {
            // ignore
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
