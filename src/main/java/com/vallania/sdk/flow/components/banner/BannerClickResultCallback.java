/*
 * Receives the results of a banner click request and turns them into tracking metrics. onResult
 * handles two kinds of result. An ApiResult hides the container's loading view and records a
 * "click" metric via trackClickResult; for a successful banner-type click it also dispatches
 * "onLeaveApp" on the component state. A TrackUrlResult records a "track_click" metric unless it
 * is marked skip. Context, container and response are held through weak references and read again
 * on each call, so any of them may be gone by the time a result arrives.
 */
package com.vallania.sdk.flow.components.banner;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.CreativeUtils;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.base.common.model.api.TrackUrlResult;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.helper.AdViewUtils;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.IntermediateResultCallback;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.lang.ref.WeakReference;

public final class BannerClickResultCallback implements IntermediateResultCallback {
    /**
     * Weak references let the callback outlive the ad without keeping its context, views or
     * response in memory; each get() may return null.
     */
    public final WeakReference contextRef;
    public final WeakReference containerRef;
    public final WeakReference responseRef;
    /**
     * Label computed by the caller: "banner", "interstitial-banner" or empty.
     */
    public final String clickPosition;
    /**
     * Click time taken from the presenter; it is subtracted from System.currentTimeMillis() to
     * give the reported duration.
     */
    public final long startTime;

    public BannerClickResultCallback(ComponentContext context, BannerContainer container, AdResponse response, String clickPosition, long startTime) {
        this.contextRef = new WeakReference<>(context);
        this.containerRef = new WeakReference<>(container);
        this.responseRef = new WeakReference<>(response);
        this.clickPosition = clickPosition;
        this.startTime = startTime;
    }

    @Override
    public final void onResult(String apiKey, Object result) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ClickIntermediateResultCallback] onResult, apiKey = " + apiKey + "   result = " + result);
        // A null result is only logged and nothing is tracked.
        if (result != null) {
            try {
                ComponentContext state = (ComponentContext) this.contextRef.get();
                BannerContainer container = (BannerContainer) this.containerRef.get();
                AdResponse response = (AdResponse) this.responseRef.get();
                if (result instanceof ApiResult) {
                    // The loading view is hidden only while the container is still reachable;
                    // tracking continues either way.
                    if (container != null) {
                        AdViewUtils.hideLoadingView(container.getContentContainer());
                    }
                    ApiResult clickResult = (ApiResult) result;
                    trackClickResult(clickResult);
                    // "onLeaveApp" is dispatched only for successful clicks whose response is
                    // still reachable and reports a banner ad type.
                    if (clickResult.success && response != null && response.isBannerAdType()) {
                        // A failure in the dispatch is caught here, so it is logged separately
                        // from the outer tracking failure.
                        try {
                            if (state.componentState != null) {
                                state.componentState.dispatch("onLeaveApp", null);
                            }
                        } catch (Exception e) {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerPresenter] Failed send ad click: " + e);
                        }
                    }
                } else {
                    if (result instanceof TrackUrlResult) {
                        TrackUrlResult trackResult = (TrackUrlResult) result;
                        boolean success = trackResult.success;
                        String url = trackResult.url;
                        String msg = trackResult.message;
                        boolean skip = trackResult.skip;
                        int retry = trackResult.retryCount;
                        // Results marked skip produce no metric.
                        if (!skip) {
                            TrackManager.getInstance().collectMetric(new TrackEventData(state, "track_click")
                                    .addParam("tracking_status", Boolean.valueOf(success))
                                    .addParam("error_msg", msg)
                                    .addParam("retry_count", Integer.valueOf(retry))
                                    .addParam("track_url", url));
                        }
                    }
                }
            } catch (Exception e2) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [BannerPresenter] trackingClickFinal Failed: ", e2));
            }
        }
    }

    /**
     * Builds the "click" metric from the ApiResult, adding the response's URLs and bundle when the
     * response is still reachable. If the response is gone, those fields stay empty strings. Any
     * Throwable is swallowed, so tracking never interrupts the click flow.
     */
    public final void trackClickResult(ApiResult result) {
        if (result != null) {
            try {
                ComponentContext context = (ComponentContext) this.contextRef.get();
                AdResponse response = (AdResponse) this.responseRef.get();
                String deeplink = result.clickThroughUrl;
                String bundle = "";
                String clickUrl = "";
                // The local names don't match their contents: rawClickUrl ends up holding the
                // fallback URL and finalClickUrl the final URL. All of them start as empty
                // strings.
                String rawClickUrl = bundle;
                String finalClickUrl = clickUrl;
                String landingPage = rawClickUrl;
                String deeplinkUrl = landingPage;
                if (response != null) {
                    String finalUrl = response.getFinalUrl();
                    clickUrl = response.getDefaultUrl();
                    bundle = response.getBundle();
                    landingPage = response.getLandingPageUrl();
                    deeplinkUrl = response.getDeeplink();
                    String deeplinkFallbackUrl = response.getFallbackUrl();
                    rawClickUrl = deeplinkFallbackUrl;
                    finalClickUrl = finalUrl;
                }
                // Duration is the time elapsed since the click; for example, a startTime of 1000
                // and a current time of 1450 gives 450.
                TrackManager.getInstance().collectMetric(new TrackEventData(context, "click")
                        .addParam("click_url", result.clickUrl)
                        .addParam("error_msg", result.errorMsg)
                        .addParam("x", Float.valueOf(result.x))
                        .addParam("y", Float.valueOf(result.y))
                        .addExtra("is_success", Boolean.valueOf(result.success))
                        .addExtra("click_through_url", deeplink)
                        .addExtra("final_url", finalClickUrl)
                        .addExtra("default_url", clickUrl)
                        .addExtra("bundle_id", bundle)
                        .addExtra("deeplink_url", deeplinkUrl)
                        .addExtra("deeplink_fallback_url", rawClickUrl)
                        .addExtra("landing_page_url", landingPage)
                        .addExtra("click_position", clickPosition)
                        .addExtra("click_action_name", result.actionName)
                        .addExtra("click_url_redirect_status", Integer.valueOf(result.redirectStatus))
                        .addExtra("click_url_redirect_in_webview", Boolean.valueOf(result.redirectInWebView))
                        .addExtra("click_url_has_replace", Boolean.valueOf(result.urlReplaced))
                        .addParam("duration", Long.valueOf(System.currentTimeMillis() - this.startTime))
                        .addExtra("cre", CreativeUtils.getCreative(context)));
            } catch (Throwable th) {
            }
        }
    }
}
