/*
 * Handles the outcome of a click on a video ad for the presenter. It dispatches an "adClick" state
 * event and records a "click_start" metric carrying the ad's URLs, bundle and click sequences. It
 * then passes the click URL to the presenter's tracking and calls the wrapped callback, if any.
 * Finally it reports the click: in web-only mode as an OM "click" event over the hybrid bridge,
 * otherwise through AdUtils.reportClick. The state event and metric sit inside a try, so a failure
 * there is only logged, and tracking, chaining and reporting still run.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.ComponentState;
import com.vallania.sdk.flow.components.helper.ClickResultCallback;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.VideoHybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridNotifier;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.AdUtils;

import java.util.LinkedHashMap;

public final class AdClickCallback implements ClickResultCallback {

    /**
     * Presenter whose context, ad response and click timestamp are read and written here.
     */
    public final VideoPlayPresenter presenter;
    /**
     * URL handed to the presenter's click tracking.
     */
    public final String url;
    /**
     * Optional downstream callback; null means there is nothing to chain to.
     */
    public final ClickResultCallback clickResultCallback;

    public AdClickCallback(VideoPlayPresenter presenter,
                           String url,
                           ClickResultCallback clickResultCallback) {
        this.presenter = presenter;
        this.url = url;
        this.clickResultCallback = clickResultCallback;
    }

    @Override
    public void onResult(boolean isAsync) {
        final VideoPlayPresenter p = presenter;
        try {
            ComponentContext ctx = p.context;
            if (ctx != null) {
                ComponentState dispatcher = ctx.componentState;
                if (dispatcher != null) {
                    // The state event is sent with a null payload and only when the context has a
                    // component state.
                    dispatcher.dispatch("adClick", null);
                }

                AdResponse ad = p.adResponse;
                // Every field defaults to an empty string, so the metric still carries all seven
                // extras when no ad response is attached.
                String linkUrl = "", finalUrl = "", defaultUrl = "";
                String bundle = "", landingPageUrl = "";
                String clickNativeSequence = "", clickSpecialSequence = "";
                if (ad != null) {
                    // The click-through URL comes only from the video response; a non-video ad
                    // leaves it empty.
                    if (ad.getVideoResponse() != null) {
                        linkUrl = ad.getVideoResponse().getClickThroughUrl();
                    }
                    finalUrl = ad.getFinalUrl();
                    defaultUrl = ad.getDefaultUrl();
                    bundle = ad.getBundle();
                    landingPageUrl = ad.getLandingPageUrl();
                    clickNativeSequence = ad.getClickNativeSequence();
                    clickSpecialSequence = ad.getClickSpecialSequence();
                }
                // The timestamp is stored on the presenter rather than in a local, so presenter
                // code can later compare against the same click start.
                p.clickTimestamp = System.currentTimeMillis();
                TrackManager.getInstance().collectMetric(
                        new TrackEventData(ctx, "click_start")
                                .addParam("click_start_time", p.clickTimestamp)
                                .addExtra("click_through_url", linkUrl)
                                .addExtra("final_url", finalUrl)
                                .addExtra("default_url", defaultUrl)
                                .addExtra("bundle_id", bundle)
                                .addExtra("landing_page_url", landingPageUrl)
                                .addExtra("click_native_sequence", clickNativeSequence)
                                .addExtra("click_special_sequence", clickSpecialSequence)
                                .addExtra("click_position", "click_video"));
            }
        } catch (Exception e) {
            VallaniaLog.log(
                    VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat(
                            "    >> [VideoPlayPresenter] Failed send ad click: ", e));
        }
        // Runs outside the try, so tracking still happens when the context is null or building the
        // metric threw.
        p.trackingClick(url, isAsync);

        if (clickResultCallback != null) {
            // The wrapped callback gets the same isAsync flag, after tracking has run.
            clickResultCallback.onResult(isAsync);
        }

        // Exactly one click report is sent: the bridge OM event when web-only, the AdUtils report
        // otherwise.
        if (p.webOnly) {
            dispatchOmClickEvent();
        } else {
            AdUtils.reportClick(p.context);
        }
    }

    /**
     * Sends {"type":"click"} as "onOmEvent" through the bridge's progress tracker, and does
     * nothing if the bridge host or its tracker is null.
     */
    private void dispatchOmClickEvent() {
        VideoPlayPresenter p = presenter;
        VideoHybridHost hostRef = p.bridgeHost;
        if (hostRef == null) return;
        HybridNotifier hn = hostRef.progressTracker;
        if (hn == null) return;
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("type", "click");
        hn.dispatchEvent("onOmEvent", params);
    }
}
