/*
 * Pauses video while a CTA confirmation popup is shown and restores it when the popup goes away,
 * keeping metrics, the hybrid bridge and the OM SDK in step. pauseForCtaPopup stores the show time
 * in presenter.pendingSeekTime, and both dismiss paths subtract it from the current time for the
 * "duration" metric, so pause must run first. With web-only mode and a hybrid controller, pause
 * and resume go to the controller for the CTA_POP scene. Otherwise exitConfirmCount counts open
 * popups and the video view's pause type is switched. Show sends "onShowAdcover" and adds an OM
 * friendly obstruction; both dismiss paths send "onHiddenAdcover" and remove it.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.LogMessages;
import android.view.View;
import android.widget.FrameLayout;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.view.PauseType;
import com.vallania.sdk.flow.api.OMSDKApiProvider;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridSceneType;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeEventType;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.VideoHybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridNotifier;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CtaPopupHandler {

    public final VideoPlayPresenter presenter;

    public CtaPopupHandler(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Handles a dismissal the user confirmed. Outside hybrid mode it decrements the counter and
     * resets the pause type to Normal, but it does not call resume on the video view.
     */
    public void onCtaDismissConfirmed(View popupView) {
        VideoPlayPresenter p = presenter;
        p.removeCtaPopupOmFriendlyObstruction(popupView);
        TrackManager.getInstance().collectMetric(
                new TrackEventData(
                        p.context, "double_confirm_dismiss")
                        .addParam("duration",
                                System.currentTimeMillis() - p.pendingSeekTime));
        VideoHybridHost bridgeRef = p.bridgeHost;
        if (bridgeRef != null) {
            HybridNotifier hn = bridgeRef.progressTracker;
            if (hn != null) {
                LinkedHashMap<String, Object> resp = new LinkedHashMap<>();
                // Uses the same type name as the show event, so the bridge can pair the hide with
                // the earlier show.
                resp.put("type", BridgeEventType.typeName(1));
                hn.dispatchCallback("onHiddenAdcover", resp);
            }
        }
        if (p.webOnly && p.hybridController != null) {
            p.hybridController.resumeFor(HybridSceneType.CTA_POP);
        } else {
            // Math.max keeps the counter from going below zero when a dismiss arrives without a
            // matching pause: a count of 0 stays 0.
            p.exitConfirmCount = Math.max(0, p.exitConfirmCount - 1);
            if (p.videoView != null && !p.standardVideo) {
                p.videoView.setPauseType(PauseType.Normal);
            }
        }
    }

    /**
     * The metric, obstruction removal, counter and "onHiddenAdcover" callback always run; playback
     * is resumed only when isConfirmVisible is true.
     */
    public void resumeFromCtaPopup(View popupContainer, boolean isConfirmVisible) {
        VideoPlayPresenter p = presenter;
        TrackManager.getInstance().collectMetric(
                new TrackEventData(p.context, "double_confirm_dismiss")
                        .addParam("duration",
                                System.currentTimeMillis() - p.pendingSeekTime));
        p.removeCtaPopupOmFriendlyObstruction(popupContainer);
        // The decrement is skipped in hybrid-controller mode, matching pauseForCtaPopup, which
        // increments only outside that mode.
        if (!(p.webOnly && p.hybridController != null)) {
            p.exitConfirmCount = Math.max(0, p.exitConfirmCount - 1);
        }
        VideoHybridHost bridgeRef = p.bridgeHost;
        if (bridgeRef != null) {
            HybridNotifier hn = bridgeRef.progressTracker;
            if (hn != null) {
                LinkedHashMap<String, Object> resp = new LinkedHashMap<>();
                resp.put("type", BridgeEventType.typeName(1));
                hn.dispatchCallback("onHiddenAdcover", resp);
            }
        }
        if (!isConfirmVisible) return;
        try {
            if (p.webOnly && p.hybridController != null) {
                p.hybridController.resumeFor(HybridSceneType.CTA_POP);
            } else if (p.videoView != null && !p.standardVideo && p.exitConfirmCount <= 0) {
                p.videoView.setPauseType(PauseType.Normal);
                p.videoView.resume();
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] resumeFromCtaPopup Failed: ", e));
        }
    }

    public void pauseForCtaPopup(FrameLayout popupView) {
        VideoPlayPresenter p = presenter;
        // Shared with the dismiss paths, which measure the popup duration from this value.
        p.pendingSeekTime = System.currentTimeMillis();
        TrackManager.getInstance().collectMetric(
                new TrackEventData(p.context, "double_confirm_alert")
                        .addParam("start_time", p.pendingSeekTime));
        try {
            VideoHybridHost bridgeRef = p.bridgeHost;
            if (bridgeRef != null) {
                HybridNotifier hn = bridgeRef.progressTracker;
                if (hn != null) {
                    LinkedHashMap<String, Object> resp = new LinkedHashMap<>();
                    resp.put("type", BridgeEventType.typeName(1));
                    hn.dispatchCallback("onShowAdcover", resp);
                }
            }
            if (p.webOnly && p.hybridController != null) {
                p.hybridController.pauseFor(HybridSceneType.CTA_POP);
            } else {
                // Each shown popup adds one, and each resume or confirmed dismiss removes one.
                p.exitConfirmCount++;
                if (p.videoView != null) {
                    // PauseType.Other marks this pause as caused by the popup; the dismiss paths
                    // set it back to Normal.
                    p.videoView.setPauseType(PauseType.Other);
                    p.videoView.pause();
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] pauseForCtaPopup Failed: ", e));
        }
        ComponentContext ctx = p.context;
        // The playback pause above has already happened, so a null view or context only skips the
        // OM registration.
        if (popupView == null || ctx == null) return;
        try {
            // The OM SDK provider is looked up under the "om_sdk" key; if it is absent, the popup
            // is not registered as an obstruction.
            OMSDKApiProvider omsdk = (OMSDKApiProvider) ctx.get("om_sdk");
            if (omsdk == null) return;
            Map<String, Object> params = new HashMap<>();
            params.put("view", popupView);
            params.put("reason", "cta install popup");
            omsdk.execute("addFriendlyObstruction", params, null, ctx, true, null);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] addCtaPopupOmFriendlyObstruction Failed: ", e));
        }
    }
}
