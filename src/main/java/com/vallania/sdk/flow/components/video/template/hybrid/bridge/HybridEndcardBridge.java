/*
 * Implements the HybridHost calls for the endcard page. Data requests and downloads go to shared
 * helpers, tracker URLs and metrics are fired on a background executor, and page clicks and close
 * actions become EndCardEventListener calls. notifier, ctaPopup and endCardListener are assigned
 * after construction, and while one is null the calls that need it do nothing. Video, impression
 * and navigation calls are only logged, status and position read 0, and reward is refused. Most
 * calls log through logCall.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.MessageFormatter;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.endcard.EndCardCtaPopupController;
import com.vallania.sdk.flow.components.endcard.EndCardEventListener;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridTemplateTracker;

import java.util.Locale;

import org.json.JSONArray;

/**
 * Hybrid bridge host for the endcard stage, backed by the ad response and the flow context.
 */
public final class HybridEndcardBridge implements HybridHost, ClickSuccessCallback {

    public final FrameLayout container;
    public final AdResponse adResponse;
    public final ComponentContext flowContext;
    /**
     * Assigned after construction; onClickSuccess skips dispatch while it is null.
     */
    public HybridNotifier notifier;
    /**
     * Optional confirmation popup shown before companion and ctaView clicks continue routing.
     */
    public EndCardCtaPopupController ctaPopup;
    /**
     * Receiver for click and close routing; while null those actions are only logged.
     */
    public EndCardEventListener endCardListener;

    public HybridEndcardBridge(ComponentContext flowContext,
                               AdResponse ad,
                               FrameLayout container) {
        this.flowContext = flowContext;
        this.adResponse = ad;
        this.container = container;
    }

    @Override
    public void onPageStarted() {
        // Nothing extra to do for end card pages.
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void onStateChange(int status) {
        // No player state to react to in the endcard stage.
    }

    @Override
    public void getRequestResult(final HybridBridge bridge, String cacheKey, final String callbackid) {
        logCall("getRequestResult", "cacheKey=" + cacheKey);
        HybridPageRequests.replyCachedResult(flowContext, bridge, cacheKey, callbackid);
    }

    @Override
    public void onMessage(String message) {
        // Message bridge not supported in endcard stage.
    }

    @Override
    public void fireTracker(String type, String urls) {
        logCall("tracker", "type=" + type);
        // Parsing and firing run on TaskExecutor, so the call returns at once and failures are
        // only logged.
        TaskExecutor.execute(() -> {
                try {
                    if (!TextUtils.isEmpty(urls)) {
                        // urls must be a JSON array string; malformed JSON throws into the catch
                        // below and nothing is fired.
                        JSONArray urlArray = new JSONArray(urls);
                        for (int i = 0; i < urlArray.length(); i++) {
                            String url = urlArray.optString(i);
                            if (TextUtils.isEmpty(url)) continue;
                            String lower = url.toLowerCase(Locale.US);
                            // Only http and https entries are fired, matched case-insensitively,
                            // and empty entries are skipped: an array with one https entry, one of
                            // another scheme and one empty string fires a single tracker.
                            if (!(lower.startsWith("https://") || lower.startsWith("http://"))) {
                                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridBridge] fireTracker blocked non-http url: " + url);
                                continue;
                            }
                            HybridTemplateTracker.fireTrackUrl(flowContext, url, type);
                        }
                    }
                } catch (Throwable e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            LogMessages.concat("[HybridBridge] fireTracker failed: ", e));
                }
            });
    }

    @Override
    public void onHybridClick(String offerId, String type, String currentFlow, int companionIndex) {
        logCall("onHybridClick", "offerId=" + offerId + " type=" + type + " currentFlow=" + currentFlow + " companionIndex=" + companionIndex);
        // 上报 ec_hybrid_template_click 事件
        HybridTemplateTracker.reportClick(flowContext, adResponse, "ec_hybrid_template_click", offerId, type, currentFlow);
        // Dispatch to the click-routing entry point of the endcard stage.
        final EndCardEventListener listener = endCardListener;
        // The click is reported before this check, so it is tracked even when no listener is
        // bound.
        if (listener != null) {
            // The popup is positioned at the click coordinates stored in the flow context (-1 when missing).
            final EndCardCtaPopupController popup = ctaPopup;
            // Coordinates stay -1 unless the context holds a Number under click_x or click_y;
            // values of any other type are ignored.
            float px = -1f, py = -1f;
            Object xo = flowContext.get("click_x");
            if (xo instanceof Number) {
                try {
                    px = ((Number) xo).floatValue();
                } catch (Throwable ignored) {
                }
            }
            Object yo = flowContext.get("click_y");
            if (yo instanceof Number) {
                try {
                    py = ((Number) yo).floatValue();
                } catch (Throwable ignored) {
                }
            }
            // A companion click reaches onPageChanged with companionIndex once the popup is
            // confirmed; with no popup, or when show returns false, routing continues immediately.
            if ("companion".equals(type)) {
                // companion click: first show the popup, continue routing after confirm.
                final float fpx = px, fpy = py;
                final int planIndex = companionIndex;
                final Runnable continueTask = () -> listener.onPageChanged(planIndex);
                if (popup == null || !popup.show(fpx, fpy, continueTask)) continueTask.run();
            } else {
                // ctaView (CTA button): first show the popup, continue the CTA routing after confirming.
                final float fpx = px, fpy = py;
                final Runnable continueTask = () -> listener.onSecondaryClick(-1f, -1f);
                // Only ctaView clicks may use the popup; other types go straight to
                // onSecondaryClick, which always receives -1 coordinates rather than the stored
                // click point.
                if (!"ctaView".equals(type) || popup == null
                        || !popup.show(fpx, fpy, continueTask)) {
                    continueTask.run();
                }
            }
        }
    }

    @Override
    public void getRequest(String cacheKey,
                           String url,
                           String method,
                           String body,
                           String callbackid,
                           HybridBridge bridge) {
        logCall("getRequest", "cacheKey=" + cacheKey + " url=" + url);
        HybridPageRequests.executeAsync(cacheKey, url, bridge, method, body, callbackid, flowContext);
    }

    @Override
    public void setViewVisibility(String type, boolean visible) {
        logCall("viewVisibility", "type=" + type + " visible=" + visible);
        View root = container;
        if (root == null) return;
        // Hiding uses GONE, so the view also gives up its layout space.
        int visibility = visible ? View.VISIBLE : View.GONE;
        // type must be non-null; only advertising and adChoices map to views, other values are
        // logged and ignored, and a view that is not found is skipped.
        if (type.equals("advertising")) {
            View view = root.findViewById(R.id.ed_ad_icon);
            if (view != null) view.setVisibility(visibility);
        } else if (type.equals("adChoices")) {
            View view = root.findViewById(R.id.disclaimerMenu);
            if (view != null) view.setVisibility(visibility);
        } else {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "[HybridBridge] unsupported viewVisibility type in endcard: ".concat(type));
        }
    }

    @Override
    public void onClose() {
        logCall("close", null);
        EndCardEventListener listener = endCardListener;
        if (listener != null) listener.onCloseClick();
    }

    @Override
    public void onCloseAd() {
        logCall("closeAd", null);
        EndCardEventListener listener = endCardListener;
        // Routes to onHybridCloseAd, separate from the onCloseClick path that onClose takes.
        if (listener != null) listener.onHybridCloseAd();
    }

    @Override
    public void clearCloseCountDown() {
        logCall("clearCloseCountDown", null);
        EndCardEventListener listener = endCardListener;
        if (listener != null) listener.onCountdownCleared();
    }

    @Override
    public void onNavClick() {
        logCall("navClick", null);
        // Endcard 阶段忽略导航点击（不报错）。
    }

    /** The end card has no impression or video of its own to drive: these calls are ignored. */
    @Override
    public void imp() {
        logCall("imp", "ignored in endcard stage");
    }

    @Override
    public void pauseVideo() {
        logCall("pauseVideo", "ignored in endcard stage");
    }

    @Override
    public void resumeVideo() {
        logCall("resumeVideo", "ignored in endcard stage");
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public void seekTo(int timeSec) {
        logCall("seek", "ignored in endcard stage");
    }

    /**
     * Endcard 阶段暂不支持 reward：返回"未接通"而非 granted。
     */
    @Override
    public RewardResult reward() {
        logCall("reward", "not wired in endcard stage");
        // Code 105 with granted false tells the page that reward is not available at this stage.
        return new RewardResult("reward not supported in endcard stage", 105, false);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void download(HybridBridge bridge,
                         String urls,
                         String callbackid) {
        logCall("download", null);
        HybridResourceDownloader.downloadResourcesAsync(bridge, urls, callbackid);
    }

    @Override
    public void trackMetrics(String eventName, String extra) {
        logCall("metrics", "eventName=" + eventName);
        try {
            // A null or empty event name is dropped without reporting.
            if (TextUtils.isEmpty(eventName)) return;
            // Reporting runs on TaskExecutor; the catch covers only submitting the task, not
            // errors thrown inside the report.
            TaskExecutor.execute(() -> HybridTemplateTracker.reportMetrics(flowContext, eventName, extra));
        } catch (Throwable error) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("[HybridBridge] trackMetrics failed: ", error));
        }
    }

    @Override
    public String getV3Params() {
        logCall("getV3Params", null);
        // Rebuilt from this ad response and the flow context on every call.
        return HybridAdRequestBuilder.buildAdRequestJson(adResponse, flowContext);
    }

    /**
     * Notifies the page that a click succeeded. Safe to call even if the notifier is unbound.
     */
    @Override
    public void onClickSuccess() {
        HybridNotifier current = notifier;
        // The event is dispatched with a null payload.
        if (current != null) current.dispatchEvent("onClickSuccess", null);
    }

    /**
     * Writes one log line per call; detail is appended after a space only when it is non-empty.
     */
    public static void logCall(String apiName, String detail) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "[HybridBridge][" + "b" + "] handle " + apiName
                        + (TextUtils.isEmpty(detail) ? "" : MessageFormatter.concat(" ", detail)));
    }


}
