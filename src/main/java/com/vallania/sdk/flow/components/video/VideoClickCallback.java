/*
 * Receives the results of a video click's api calls and turns them into tracking events. An
 * ApiResult hides the loading view, posts a "click" event, tells the hybrid bridge on success and,
 * for a banner video ad, dispatches onLeaveApp. A TrackUrlResult posts a "track_click" event
 * unless it is marked skip. Context, view, response and bridge are held weakly, so a result that
 * arrives after they are gone finds nulls and skips the parts that need them.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.CreativeUtils;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.ApiResult;
import com.vallania.sdk.base.common.model.api.TrackUrlResult;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.ComponentState;
import com.vallania.sdk.flow.components.helper.AdViewUtils;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.VideoHybridHost;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.IntermediateResultCallback;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.lang.ref.WeakReference;

public final class VideoClickCallback implements IntermediateResultCallback {
    public final WeakReference adContextRef;
    public final WeakReference viewRef;
    public final WeakReference responseRef;
    public final WeakReference hybridBridgeRef;
    /**
     * Passed through unchanged as the click_position extra of the click event.
     */
    public final String clickPosition;
    /**
     * Milliseconds on the System.currentTimeMillis clock, because duration is computed against it;
     * a click result 1500 ms after startTime gives duration 1500.
     */
    public final long startTime;

    public VideoClickCallback(ComponentContext adContext, VideoContainer view, AdResponse response, VideoHybridHost hybridBridge, String clickPosition, long startTime) {
        this.adContextRef = new WeakReference(adContext);
        this.viewRef = new WeakReference(view);
        this.responseRef = new WeakReference(response);
        this.hybridBridgeRef = new WeakReference(hybridBridge);
        this.clickPosition = clickPosition;
        this.startTime = startTime;
    }

    public final void trackClick(ApiResult clickApiResult) {
        // A null result posts nothing.
        if(clickApiResult != null) {
            try {
                AdResponse adResponse = (AdResponse)this.responseRef.get();
                ComponentContext adContext = (ComponentContext)this.adContextRef.get();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] ClickApiResult =" + clickApiResult);
                String clickUrl = clickApiResult.clickUrl;
                String clickThroughUrl = clickApiResult.clickThroughUrl;
                // These default to empty strings, so when the response is gone the event is still
                // posted with empty url extras.
                String finalUrl = "";
                String defaultUrl = "";
                String bundle = "";
                String landingPageUrl = "";
                String deeplink = "";
                String deeplinkFallbackUrl = "";
                if(adResponse != null) {
                    finalUrl = adResponse.getFinalUrl();
                    defaultUrl = adResponse.getDefaultUrl();
                    bundle = adResponse.getBundle();
                    landingPageUrl = adResponse.getLandingPageUrl();
                    deeplink = adResponse.getDeeplink();
                    deeplinkFallbackUrl = adResponse.getFallbackUrl();
                }

                // click_url, error_msg, x, y and duration go in as params and everything else as
                // extras. The creative is read from a context that may be null.
                TrackManager.getInstance().postEvent(new TrackEventData(adContext, "click").addParam("click_url", clickUrl).addParam("error_msg", clickApiResult.errorMsg).addParam("x", clickApiResult.x).addParam("y", clickApiResult.y).addExtra("is_success", clickApiResult.success).addExtra("click_through_url", clickThroughUrl).addExtra("final_url", finalUrl).addExtra("default_url", defaultUrl).addExtra("bundle_id", bundle).addExtra("deeplink_url", deeplink).addExtra("deeplink_fallback_url", deeplinkFallbackUrl).addExtra("landing_page_url", landingPageUrl).addExtra("click_position", this.clickPosition).addExtra("click_action_name", clickApiResult.actionName).addExtra("click_url_has_replace", clickApiResult.urlReplaced).addExtra("click_url_redirect_status", clickApiResult.redirectStatus).addExtra("cre", CreativeUtils.getCreative(adContext)).addExtra("click_url_redirect_in_webview", clickApiResult.redirectInWebView).addParam("duration", System.currentTimeMillis() - this.startTime));
            } catch (Throwable ignored) {
                ;
            }

        }
    }

    @Override
    public void onResult(String apiKey, Object result) {
        // Every result is logged, including ones of neither handled type.
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ClickIntermediateResultCallback] onResult, apiKey = " + apiKey + "   result = " + result);

        try {
            VideoContainer view = (VideoContainer)this.viewRef.get();
            AdResponse adResponse = (AdResponse)this.responseRef.get();
            ComponentContext adContext = (ComponentContext)this.adContextRef.get();
            if(result != null && result instanceof ApiResult) {
                if(view != null) {
                    // The loading view over the placeholder is hidden once the click-through's
                    // result arrives, whether it succeeded or not.
                    AdViewUtils.hideLoadingView(view.getPlaceholderView());
                }

                ApiResult apiResult = (ApiResult)result;
                // Tracking happens before the success checks, so failed clicks are tracked too.
                this.trackClick(apiResult);
                if(apiResult.success) {
                    VideoHybridHost hybridBridge = (VideoHybridHost)this.hybridBridgeRef.get();
                    // The bridge may already be collected, and then it is not told.
                    if(hybridBridge != null) {
                        hybridBridge.onClickSuccess();
                    }
                }

                // onLeaveApp is dispatched only for a successful click on a banner video ad whose
                // context is still alive. A failure is logged and goes no further.
                if(apiResult.success && adResponse != null && adResponse.isBannerVideoAdType() && adContext != null) {
                    try {
                        ComponentState dispatcher = adContext.componentState;
                        if(dispatcher != null) {
                            dispatcher.dispatch("onLeaveApp", null);
                        }
                    } catch (Exception e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] Failed send ad click: " + e);
                    }
                }
            } else if(result instanceof TrackUrlResult) {
                TrackUrlResult trackResult = (TrackUrlResult)result;
                boolean trackingStatus = trackResult.success;
                String trackUrl = trackResult.url;
                String errorMsg = trackResult.message;
                boolean ignored = trackResult.skip;
                int retryCount = trackResult.retryCount;
                // A result marked skip posts no track_click event.
                if(!ignored) {
                    TrackManager.getInstance().postEvent(new TrackEventData(adContext, "track_click").addParam("tracking_status", trackingStatus).addParam("error_msg", errorMsg).addParam("retry_count", retryCount).addParam("track_url", trackUrl));
                }
            }
        } catch (Exception e) {
            // A failure anywhere in handling is logged here and not passed on.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [VideoPlayPresenter] trackingClickFinal Failed: ", e));
        }
    }
}
