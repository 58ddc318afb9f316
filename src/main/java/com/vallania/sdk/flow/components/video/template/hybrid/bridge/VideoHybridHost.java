/*
 * Answers the hybrid page's bridge calls for a video ad by forwarding them to the presenter, the
 * container and the overlay. Playback, countdown, impression and reward calls go through
 * presenter.hybridController when a web-only session has one, and to the native video view or the
 * presenter otherwise. Most calls are logged through logCall, and most that touch the presenter
 * catch and log their own exceptions instead of passing them back to the bridge. progressTracker
 * and overlay are assigned after construction; calls that need them skip that step while they are
 * null.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.player.IVideoPlayer;
import com.vallania.sdk.base.common.video.view.BaseVideoView;
import com.vallania.sdk.base.common.video.view.PauseType;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.components.video.FullscreenVideoContainer;
import com.vallania.sdk.flow.components.video.VideoActionHandler;
import com.vallania.sdk.flow.components.video.VideoContainer;
import com.vallania.sdk.flow.components.video.VideoPlayPresenter;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridSceneType;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridTemplateTracker;
import com.vallania.sdk.flow.components.video.template.hybrid.WebOnlyPlaybackController;
import com.vallania.sdk.flow.context.ComponentContext;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Hybrid bridge host for the video stage: the page drives the presenter of the video ad
 * (its web-only countdowns, reward, impression, clicks and close).
 */
public final class VideoHybridHost implements HybridHost, ClickSuccessCallback {

    public final VideoPlayPresenter presenter;

    public final VideoContainer container;

    /**
     * Pushes events such as onClickSuccess and onVideoProgress to the page, and keeps the anchor
     * time that reportProgress measures its intervals from.
     */
    public HybridNotifier progressTracker;
    public final AdResponse adResponse;

    public final ComponentContext context;

    /**
     * Handles skips and container clicks; its presenter also serves companion clicks in
     * onHybridClick.
     */
    public VideoActionHandler overlay;

    public VideoHybridHost(VideoPlayPresenter presenter, VideoContainer container, ComponentContext context, AdResponse adResponse) {
        this.presenter = presenter;
        this.container = container;
        this.context = context;
        this.adResponse = adResponse;
    }

    // ── A. playback ────────────────────────────────────────────────────────

    @Override
    public void pauseVideo() {
        logCall("pauseVideo", null);
        // A web-only session pauses through its controller under the H5 scene; otherwise the
        // native view is paused and marked PauseType.Other.
        WebOnlyPlaybackController controller = presenter.hybridController;
        if (controller != null) {
            controller.pauseFor(HybridSceneType.H5);
            return;
        }
        BaseVideoView videoView = presenter.videoView;
        if (videoView != null) {
            videoView.setPauseType(PauseType.Other);
            videoView.pause();
        }
    }

    @Override
    public void resumeVideo() {
        logCall("resumeVideo", null);
        // Same split as pauseVideo: the controller resumes the H5 scene, or else the native view
        // resumes.
        WebOnlyPlaybackController controller = presenter.hybridController;
        if (controller != null) {
            controller.resumeFor(HybridSceneType.H5);
            return;
        }
        BaseVideoView videoView = presenter.videoView;
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    public int getCurrentPosition() {
        try {
            BaseVideoView videoView = presenter.videoView;
            if (videoView != null) {
                // Returns whole seconds, truncated, so 2999 ms reports 2. Without a view, or on an
                // error, 0 is returned.
                return (int) (videoView.getCurrentPosition() / 1000L);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] getHybridCurrentVideoTimeSec Failed: ", e));
        }
        return 0;
    }

    @Override
    public void seekTo(int timeSec) {
        logCall("seek", "timeSec=" + timeSec);
        try {
            BaseVideoView videoView = presenter.videoView;
            // Seconds become milliseconds, e.g. 3 seeks to 3000 ms. A negative time, a missing
            // view or a missing player does nothing.
            if (videoView != null && timeSec >= 0) {
                IVideoPlayer videoPlayer = videoView.player;
                if (videoPlayer != null) {
                    videoPlayer.seekTo(timeSec * 1000L);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] hybridSeekToSeconds Failed: ", e));
        }
    }

    // ── B. end-close ───────────────────────────────────────────────────────

    @Override
    public void onClose() {
        logCall("close", null);
        // The page's close acts as a skip on the overlay; with no overlay set it is only logged.
        if (overlay != null) {
            overlay.onSkip();
        }
    }

    @Override
    public void fireTracker(String type, String urls) {
        logCall("tracker", "type=" + type + " urls=" + urls);
        // Firing happens on a TaskExecutor thread, not on the bridge's calling thread.
        TaskExecutor.execute(new TrackerFireTask(this, urls, type));
    }

    // ── C. countdown ───────────────────────────────────────────────────────

    @Override
    public void onMessage(String data) {
        logCall("notify", "event=" + data);
        try {
            WebOnlyPlaybackController controller = presenter.hybridController;
            // Lifecycle events are only forwarded in a web-only session whose presenter still has
            // a container; otherwise they are dropped.
            if (controller != null && presenter.container != null) {
                controller.notifyLifecycle(data);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] hybridNotifyLifecycle Failed: ", e));
        }
    }

    @Override
    public void clearCloseCountDown() {
        logCall("clearCloseCountDown", null);
        try {
            WebOnlyPlaybackController controller = presenter.hybridController;
            // Without a web-only controller, the close button is shown at once and the overlay
            // state is refreshed to match.
            if (controller != null) {
                controller.clearCloseCountdown();
                return;
            }
            presenter.showCloseButton();
            presenter.refreshOverlayState();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] hybridClearCloseCountDown Failed: ", e));
        }
    }

    @Override
    public void imp() {
        logCall("imp", null);
        try {
            WebOnlyPlaybackController controller = presenter.hybridController;
            // Only an active web-only session reports, meaning one that is neither in fallback nor
            // released. With native playback the call is ignored, and handleFirstFrame runs before
            // the controller hears of the impression.
            if (controller != null && !controller.fallbackActive && !controller.released) {
                presenter.handleFirstFrame();
                // The session may have ended while the impression was reported.
                if (!controller.released && !controller.fallbackActive) {
                    controller.onImpression();
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] hybridTriggerImp Failed: ", e));
        }
    }

    @Override
    public void onClickSuccess() {
        HybridNotifier tracker = progressTracker;
        // Read once into a local, so the null check and the dispatch use the same object.
        if (tracker != null) {
            tracker.dispatchEvent("onClickSuccess", null);
        }
    }

    // ── D. view control ────────────────────────────────────────────────────

    @Override
    public void setViewVisibility(String elementType, boolean visible) {
        logCall("viewVisibility", "type=" + elementType + " visible=" + visible);
        View root = container != null ? container.getAdView() : null;
        if (root == null) return;
        // Hidden means GONE, so a hidden element also gives up its space.
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Each type maps to one view by id: "advertising" to vallania_icon, "mute" to volume_fra
        // and "adChoices" to disclaimerMenu. An unknown type is only logged.
        switch (elementType) {
            case "advertising": {
                View advertisingView = root.findViewById(R.id.vallania_icon);
                if (advertisingView != null) {
                    advertisingView.setVisibility(visibility);
                }
                break;
            }
            case "mute": {
                View muteView = root.findViewById(R.id.volume_fra);
                if (muteView != null) {
                    // A web-only ad plays no native video, so its mute button stays hidden.
                    muteView.setVisibility(!presenter.webOnly ? visibility : View.GONE);
                }
                break;
            }
            case "adChoices": {
                View adChoicesView = root.findViewById(R.id.disclaimerMenu);
                if (adChoicesView != null) {
                    adChoicesView.setVisibility(visibility);
                }
                break;
            }
            default:
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "[HybridBridge] unknown viewVisibility type: " + elementType);
                break;
        }
    }

    // ── E. reward ──────────────────────────────────────────────────────────

    @Override
    public RewardResult reward() {
        logCall("reward", null);
        try {
            WebOnlyPlaybackController controller = presenter.hybridController;
            // An inactive web-only session refuses with code 105 before the presenter is asked; an
            // exception answers code 200, not granted.
            if (controller != null && (controller.fallbackActive || controller.released)) {
                return new RewardResult("hybrid webOnly session inactive", 105, false);
            }
            RewardResult result = presenter.grantReward();
            // A refusal from the presenter is returned as is, leaving the timer and the overlay
            // untouched.
            if (!result.granted) {
                return result;
            }
            if (controller != null) {
                // Once granted, a web-only session stops its progress timer, and the overlay state
                // is refreshed in both modes.
                controller.progressTimer.cancel();
            }
            presenter.refreshOverlayState();
            return result;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] hybridGrantReward Failed: ", e));
            return new RewardResult("reward grant failed", 200, false);
        }
    }

    @Override
    public String getV3Params() {
        logCall("getV3Params", null);
        return HybridAdRequestBuilder.buildAdRequestJson(adResponse, context);
    }

    @Override
    public void getRequestResult(HybridBridge bridge, String cacheKey, String callbackId) {
        logCall("getRequestResult", "cacheKey=" + cacheKey + " callbackId=" + callbackId);
        // Second half of getRequest: answers with whatever was stored for the same cache key, or
        // with not_found.
        HybridPageRequests.replyCachedResult(context, bridge, cacheKey, callbackId);
    }

    // ── G. basic ───────────────────────────────────────────────────────────

    @Override
    public void onNavClick() {
        // Only logged; no navigation happens here.
        logCall("navClick", null);
    }

    @Override
    public void onCloseAd() {
        logCall("closeAd", null);
        try {
            // Closes through the presenter's general close path with the reason "h5_close_ad".
            presenter.doAdCloseGeneral("h5_close_ad");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] hybridNotifyCloseAd Failed: ", e));
        }
    }

    public void reportProgress(long currentMs, long durationMs) {
        HybridNotifier tracker = progressTracker;
        // Nothing is reported without a tracker and a bridge, with a zero or negative interval, or
        // before a positive duration is known.
        if (tracker != null && tracker.config.vProInterval > 0 && tracker.bridge != null && durationMs > 0L) {
            // elapsedRealtime keeps the interval timing unaffected by wall-clock changes.
            long now = SystemClock.elapsedRealtime();
            long intervalMs = tracker.config.vProInterval * 1000L;
            long anchor = tracker.progressAnchorMs;
            // The first call only sets the time anchor; reports follow once per interval.
            if (anchor == 0L) {
                tracker.progressAnchorMs = now;
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "[HybridBridge] video progress anchor, v_pro_interval=" + tracker.config.vProInterval + "s");
                return;
            }
            // Example: with v_pro_interval 5, a call 5000 ms or more after the anchor, at 15000 of
            // 60000 ms, sends currentTime "15", duration "60" and percent "25.0", then re-anchors.
            if (now - anchor >= intervalMs) {
                tracker.progressAnchorMs = now;
                float percent = currentMs * 100.0F / durationMs;
                LinkedHashMap map = new LinkedHashMap<>();
                map.put("currentTime", String.valueOf(currentMs / 1000L));
                map.put("duration", String.valueOf(durationMs / 1000L));
                Locale locale = Locale.US;
                // Locale.US keeps the decimal point a "." whatever the device locale.
                map.put("percent", String.format(locale, "%.1f", Float.valueOf(percent)));
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "[HybridBridge] notify video progress, interval=" + tracker.config.vProInterval + "s, currentTimeMs=" + currentMs
                        + ", durationMs=" + durationMs + ", percent=" + String.format(locale, "%.1f", Float.valueOf(percent)));
                tracker.dispatchEvent("onVideoProgress", map);
            }
        }
    }

    // ── H. track ───────────────────────────────────────────────────────────

    @Override
    public void onHybridClick(String offerId, String type, String currentFlow, int companionIndex) {
        logCall("onHybridClick", "offerId=" + offerId + " type=" + type + " currentFlow=" + currentFlow + " companionIndex=" + companionIndex);
        // The click is reported for every type before any routing.
        HybridTemplateTracker.reportClick(context, adResponse, "hybrid_template_click", offerId, type, currentFlow);

        // A template whose style has a CTA popup opens it first, at the click position.
        FullscreenVideoContainer fc = container instanceof FullscreenVideoContainer ? (FullscreenVideoContainer) container : null;
        // The popup path needs both a full-screen container and an enabled popup controller.
        // click_x and click_y come from the context and are -1 when missing or not numeric.
        boolean supportGesture = fc != null && fc.popupController.enabled;
        VideoActionHandler handler = overlay;
        // A companion click needs the overlay. With the popup, the companion handler is passed to
        // dispatchClick as the action to run instead of running directly, and companionIndex goes
        // along unchanged.
        if ("companion".equals(type)) {
            if (handler != null) {
                if (supportGesture) {
                    fc.dispatchClick(toFloat(context.get("click_x")), toFloat(context.get("click_y")), "companion",
                            () -> handler.presenter.handleCompanionClick(companionIndex));
                } else {
                    handler.presenter.handleCompanionClick(companionIndex);
                }
            }
        } else {
            // A ctaView click with the popup goes only to dispatchClick, without an action, and
            // never reaches the overlay.
            if ("ctaView".equals(type) && supportGesture) {
                fc.dispatchClick(toFloat(context.get("click_x")), toFloat(context.get("click_y")), "ctaView", null);
                return;
            }
            // Any other click, or a ctaView click without the popup, becomes a container click at
            // -1, -1.
            if (handler != null) {
                handler.onContainerClick(-1f, -1f);
            }
        }
    }

    @Override
    public void getRequest(String cacheKey, String url, String method, String body, String callbackId, HybridBridge bridge) {
        logCall("getRequest", "cacheKey=" + cacheKey + " url=" + url + " callbackId=" + callbackId);
        // Runs asynchronously; the page fetches the outcome with getRequestResult and the same
        // cache key.
        HybridPageRequests.executeAsync(cacheKey, url, bridge, method, body, callbackId, context);
    }

    @Override
    public void trackMetrics(String eventName, String params) {
        logCall("metrics", "eventName=" + eventName + " data=" + (params != null ? params : ""));
        try {
            // An empty event name is logged above and then dropped; reporting itself runs on a
            // TaskExecutor thread.
            if (TextUtils.isEmpty(eventName)) return;
            TaskExecutor.execute(() -> HybridTemplateTracker.reportMetrics(context, eventName, params));
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("[HybridBridge] trackMetrics failed: ", e));
        }

    }
    /**
     * Only Number values convert; null, strings such as "12" and any other type give -1.
     */
    public static float toFloat(Object val) {
        if (val == null) return -1f;
        try {
            if (val instanceof Number) return ((Number) val).floatValue();
        } catch (Throwable ignored) {}
        return -1f;
    }

    public static void logCall(String apiName, String params) {
        // Empty params log the api name alone.
        if (TextUtils.isEmpty(params)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "[HybridBridge][" + 't' + "] handle " + apiName);
        } else {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "[HybridBridge][" + 't' + "] handle " + apiName + " " + params);
        }
    }

    @Override
    public void download(HybridBridge bridge, String resourceList, String callbackId) {
        logCall("download", "resourceList=" + (resourceList != null ? resourceList : "")
                + " callbackId=" + (callbackId != null ? callbackId : ""));
        // Null arguments are logged as empty; the download itself is handed to
        // HybridResourceDownloader.
        HybridResourceDownloader.downloadResourcesAsync(bridge, resourceList, callbackId);
    }

    /**
     * Unlike fireTracker, this calls HybridTemplateTracker directly, without TaskExecutor.
     */
    public void reportTrackUrl(String trackUrl, String trackType) {
        HybridTemplateTracker.fireTrackUrl(context, trackUrl, trackType);
    }
}
