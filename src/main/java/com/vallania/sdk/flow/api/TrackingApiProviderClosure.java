package com.vallania.sdk.flow.api;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.flow.context.AdContext;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackReporter;
import com.vallania.sdk.track.TrackResultHandler;

class TrackingApiProviderClosure implements ApiResultCallback {

    public final String apiName;
    public final AdContext context;
    public final ApiResultCallback callback;

    public TrackingApiProviderClosure(TrackingApiProvider provider, String apiName, AdContext context, ApiResultCallback callback) {
        this.apiName = apiName;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onResult(Object result) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackingApiProvider execute: " + apiName + "   result = " + result);

        TrackEvent trackErrorMetric = null;
        if (result instanceof ApiResult) {
            boolean shouldReportUrl = false;
            int retry = 0;
            boolean isRetryEnd = true;
            String errorMsg;
            String errorUrl = "";
            String trackSource = "native";
            try {
                ApiResult apiResult = (ApiResult) result;
                shouldReportUrl = apiResult.success;
                errorMsg = apiResult.errorMsg;
                errorUrl = apiResult.url;
                isRetryEnd = apiResult.retryEnd;
                retry = apiResult.retryCount;
                trackSource = apiResult.source;
            } catch (Exception e) {
                errorMsg = e.getMessage();
                errorUrl = "";
                trackSource = "native";
            }
            if (!TextUtils.isEmpty(errorUrl) && !isRetryEnd && retry > 0) {
                trackErrorMetric = new TrackEvent(context, shouldReportUrl
                        ? "track_report_success" : "track_report_fail")
                        .putBoolean("tracking_status", shouldReportUrl)
                        .putString("error_msg", errorMsg)
                        .putInt("retry_count", retry)
                        .putString("track_url", errorUrl);
                if (!TextUtils.isEmpty(trackSource)) {
                    trackErrorMetric.putExtra("track_source", trackSource);
                }
            }
        }
        TrackReporter.getInstance().report(trackErrorMetric);
        try {
            if (result instanceof ApiResult) {
                String shouldReportUrl = apiName;
                AdContext adContext = context;
                ApiResult apiResult = (ApiResult) result;
                if (!TextUtils.isEmpty(shouldReportUrl)) {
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
                            TrackResultHandler.onImpressionTracked(adContext, apiResult);
                            break;
                        case 1:
                            TrackResultHandler.onRewardTracked(adContext, apiResult);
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
