package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.player.IVideoPlayer;
import com.vallania.sdk.base.common.video.view.PauseType;
import com.vallania.sdk.base.common.video.view.VideoSurfaceView;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.components.video.VideoCloseState;
import com.vallania.sdk.flow.components.video.VideoComponent;
import com.vallania.sdk.flow.components.video.VideoOverlay;
import com.vallania.sdk.flow.components.video.VideoOverlayImpl;
import com.vallania.sdk.flow.components.video.VideoPlayPresenter;
import com.vallania.sdk.flow.components.video.VideoPlayerComponent;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridSession;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridTemplateUtil;
import com.vallania.sdk.flow.components.video.template.hybrid.PauseSource;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.FlowExecutor;
import com.vallania.sdk.flow.model.FlowEvent;
import com.vallania.sdk.track.MetricsCollector;
import com.vallania.sdk.track.TrackEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class HybridBridge2 implements HybridApi, HybridHost {

    public final VideoPlayPresenter presenter;

    public final VideoComponent videoComponent;

    public HybridNotifier progressTracker;
    public final AdResponse adResponse;

    public final FlowContext context;

    public VideoOverlay overlay;

    public HybridBridge2(VideoPlayPresenter presenter, VideoComponent videoComponent, FlowContext context, AdResponse adResponse) {
        this.presenter = presenter;
        this.videoComponent = videoComponent;
        this.context = context;
        this.adResponse = adResponse;
    }

    // ── A. playback ────────────────────────────────────────────────────────

    @Override
    public void pauseVideo() {
        logCall("pauseVideo", null);
        VideoPlayPresenter player = presenter;
        HybridSession session = player.hybridSession;
        if (session != null) {
            session.pause(PauseSource.H5);
            return;
        }
        player.pausedByHybrid = true;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] pause video ");
        FlowExecutor executor = player.flowExecutor;
        if (executor != null) {
            FlowEvent event = new FlowEvent();
            event.name = "video_pause";
            JSONObject videoConfig = player.videoConfig;
            event.params.put("config", videoConfig);
            PauseType pauseType = PauseType.Other;
            event.params.put("pause_type", pauseType);
            executor.execute(event);
        }
    }

    @Override
    public void resumeVideo() {
        logCall("resumeVideo", null);
        VideoPlayPresenter player = presenter;
        HybridSession session = player.hybridSession;
        if (session != null) {
            session.resume(PauseSource.H5);
            return;
        }
        if (player.overlayPauseDepth > 0) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [VideoPlayPresenter] hybridResumeVideo ignored: overlay pause depth=" + player.overlayPauseDepth);
            return;
        }
        player.pausedByHybrid = false;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] play video");
        FlowExecutor executor = player.flowExecutor;
        if (executor != null) {
            FlowEvent event = new FlowEvent();
            event.name = "video_start";
            JSONObject videoConfig = player.videoConfig;
            event.params.put("config", videoConfig);
            PauseType pauseType = PauseType.Other;
            event.params.put("pause_type", pauseType);
            executor.execute(event);
        }
    }

    @Override
    public int getCurrentTimeSec() {
        VideoPlayPresenter player = presenter;
        try {
            VideoSurfaceView videoView = player.videoView;
            if (videoView != null) {
                return (int) (videoView.getCurrentPosition() / 1000L);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] getHybridCurrentVideoTimeSec Failed: ", e));
        }
        return 0;
    }

    @Override
    public void seek(int timeSec) {
        logCall("seek", "timeSec=" + timeSec);
        VideoPlayPresenter player = presenter;
        try {
            VideoSurfaceView videoView = player.videoView;
            if (videoView != null && timeSec >= 0) {
                long positionMs = timeSec * 1000L;
                IVideoPlayer videoPlayer = videoView.player;
                if (videoPlayer != null) {
                    videoPlayer.seekTo(positionMs);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] hybridSeekToSeconds Failed: ", e));
        }
    }

    // ── B. end-close ───────────────────────────────────────────────────────

    @Override
    public void closeVideo() {
        logCall("close", null);
        if (overlay != null) {
            ((VideoOverlayImpl) overlay).onSkip();
        }
    }

    @Override
    public void sendTracker(String type, String urls) {
        logCall("tracker", "type=" + type + " urls=" + urls);
        TaskExecutor.run(new TrackerFireTask(this, urls, type));
    }

    // ── C. countdown ───────────────────────────────────────────────────────

    @Override
    public void notifyLifecycle(String data) {
        logCall("notify", "event=" + data);
        VideoPlayPresenter player = presenter;
        try {
            HybridSession session = player.hybridSession;
            if (session != null && player.container != null) {
                session.notifyLifecycle(data);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] hybridNotifyLifecycle Failed: ", e));
        }
    }

    @Override
    public void clearCloseCountDown() {
        logCall("clearCloseCountDown", null);
        VideoPlayPresenter player = presenter;
        try {
            HybridSession session = player.hybridSession;
            if (session != null) {
                session.clearCloseCountDown();
                return;
            }
            player.closeCountDownCleared = true;
            player.closeState.countingDown = false;
            player.stopCloseCountDown();
            player.refreshCloseButton();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] hybridClearCloseCountDown Failed: ", e));
        }
    }

    @Override
    public void triggerImpression() {
        logCall("imp", null);
        VideoPlayPresenter player = presenter;
        try {
            HybridSession session = player.hybridSession;
            if (session != null && !session.finished && !session.released) {
                player.reportImpression();
                // The session may have changed while the impression was reported.
                HybridSession current = player.hybridSession;
                if (!current.released && !current.finished) {
                    current.markImpression();
                    current.startCloseCountDown();
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] hybridTriggerImp Failed: ", e));
        }
    }

    @Override
    public void notifyClickSuccess() {
        HybridNotifier tracker = progressTracker;
        if (tracker != null) {
            tracker.notifyEvent("onClickSuccess", null);
        }
    }

    // ── D. view control ────────────────────────────────────────────────────

    @Override
    public void setViewVisibility(String elementType, boolean visible) {
        logCall("viewVisibility", "type=" + elementType + " visible=" + visible);
        int visibility = visible ? View.VISIBLE : View.GONE;
        VideoComponent player = videoComponent;
        if (!(player instanceof VideoPlayerComponent)) return;
        VideoPlayerComponent pl = (VideoPlayerComponent) player;
        switch (elementType) {
            case "advertising": {
                View advertisingView = pl.advertisingView;
                if (advertisingView != null) {
                    advertisingView.setVisibility(visibility);
                }
                break;
            }
            case "mute": {
                View muteView = pl.muteView;
                if (muteView != null) {
                    muteView.setVisibility(!presenter.muteButtonHidden ? visibility : View.GONE);
                }
                break;
            }
            case "adChoices": {
                View adChoicesView = pl.adChoicesView;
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
    public RewardResult grantReward() {
        logCall("reward", null);
        VideoPlayPresenter player = presenter;
        try {
            HybridSession session = player.hybridSession;
            if (session != null && (session.finished || session.released)) {
                return new RewardResult("hybrid webOnly session inactive", 105, false);
            }
            RewardResult result = player.grantReward();
            if (!result.success) {
                return result;
            }
            HybridSession current = player.hybridSession;
            if (current != null) {
                current.rewardTracker.onRewarded();
            }
            if (HybridTemplateUtil.isRewardTemplate(player.adConfig)) {
                VideoCloseState closeState = player.closeState;
                closeState.rewardPending = false;
                closeState.rewardPendingText = "";
            }
            player.refreshCloseButton();
            return result;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] hybridGrantReward Failed: ", e));
            return new RewardResult("reward grant failed", 200, false);
        }
    }

    @Override
    public String buildV3Params() {
        logCall("getV3Params", null);
        FlowContext ctx = context;
        return HybridAdRequestBuilder.buildAdRequestJson(adResponse, ctx);
    }

    @Override
    public void fetchCachedResult(HybridJsBridge bridge, String cacheKey, String callbackId) {
        logCall("getRequestResult", "cacheKey=" + cacheKey + " callbackId=" + callbackId);
        FlowContext ctx = context;
        String json = null;
        if (ctx != null && !TextUtils.isEmpty(cacheKey)) {
            json = (String) ctx.get("hybrid_web_request_" + cacheKey);
        }
        if (TextUtils.isEmpty(json)) {
            // Fall back to a structured "not found" JSON result.
            json = "{\"success\":false,\"error\":\"not_found\"}";
            try {
                org.json.JSONObject fallback = new org.json.JSONObject();
                fallback.put("success", false);
                fallback.put("cacheKey", cacheKey);
                fallback.put("error", "not_found");
                json = fallback.toString();
            } catch (Throwable ignored) {}
        }
        CallbackInvoker.invokeCallback(bridge, callbackId, json);
    }

    // ── G. basic ───────────────────────────────────────────────────────────

    @Override
    public void onNavClick() {
        logCall("navClick", null);
    }

    @Override
    public void notifyCloseAd() {
        logCall("closeAd", null);
        VideoPlayPresenter player = presenter;
        try {
            player.trackCloseEvent("h5_close_ad");
            player.closeAd();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] hybridNotifyCloseAd Failed: ", e));
        }
    }

    public void reportProgress(long currentMs, long durationMs) {
        HybridNotifier tracker = progressTracker;
        if (tracker != null && tracker.config.progressIntervalSec > 0 && tracker.bridge != null && durationMs > 0L) {
            long now = SystemClock.elapsedRealtime();
            long intervalMs = tracker.config.progressIntervalSec * 1000L;
            long anchor = tracker.progressAnchorMs;
            // The first call only sets the time anchor; reports follow once per interval.
            if (anchor == 0L) {
                tracker.progressAnchorMs = now;
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "[HybridBridge] video progress anchor, v_pro_interval=" + tracker.config.progressIntervalSec + "s");
                return;
            }
            if (now - anchor >= intervalMs) {
                tracker.progressAnchorMs = now;
                float percent = currentMs * 100.0F / durationMs;
                LinkedHashMap map = new LinkedHashMap<>();
                map.put("currentTime", String.valueOf(currentMs / 1000L));
                map.put("duration", String.valueOf(durationMs / 1000L));
                Locale locale = Locale.US;
                map.put("percent", String.format(locale, "%.1f", Float.valueOf(percent)));
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "[HybridBridge] notify video progress, interval=" + tracker.config.progressIntervalSec + "s, currentTimeMs=" + currentMs
                        + ", durationMs=" + durationMs + ", percent=" + String.format(locale, "%.1f", Float.valueOf(percent)));
                tracker.notifyEvent("onVideoProgress", map);
            }
        }
    }

    // ── H. track ───────────────────────────────────────────────────────────

    @Override
    public void handleClick(String offerId, String type, String currentFlow, int companionIndex) {
        logCall("onHybridClick", "offerId=" + offerId + " type=" + type + " currentFlow=" + currentFlow + " companionIndex=" + companionIndex);

        FlowContext ctx = context;
        if (ctx != null) {
            try {
                Object clickX = ctx.get("click_x");
                Object clickY = ctx.get("click_y");
                TrackEvent event = new TrackEvent(adResponse, ctx, "hybrid_template_click");
                JSONObject describe = new JSONObject();
                if (!TextUtils.isEmpty(offerId)) describe.put("offerId", offerId);
                if (!TextUtils.isEmpty(type)) describe.put("type", type);
                if (!TextUtils.isEmpty(currentFlow)) describe.put("currentFlow", currentFlow);
                if (clickX != null) event.addParam("x", clickX);
                if (clickY != null) event.addParam("y", clickY);
                event.addParam("describe", describe.toString());
                MetricsCollector.getInstance().collectMetric(event);
            } catch (Throwable e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("[HybridTemplateTracker] reportTemplateClick failed: ", e));
            }
        }

        VideoComponent player = videoComponent;
        VideoPlayerComponent pl = player instanceof VideoPlayerComponent ? (VideoPlayerComponent) player : null;
        boolean supportGesture = pl != null && pl.settings.supportGesture;
        if ("companion".equals(type)) {
            VideoOverlay currentOverlay = overlay;
            if (currentOverlay != null) {
                if (supportGesture) {
                    pl.dispatchClick(toFloat(context.get("click_x")), toFloat(context.get("click_y")), "companion", () -> openCompanion(currentOverlay, companionIndex));
                } else {
                    ((VideoOverlayImpl) currentOverlay).presenter.handleCompanionClick(companionIndex);
                }
            }
        } else {
            if ("ctaView".equals(type) && supportGesture) {
                pl.dispatchClick(toFloat(context.get("click_x")), toFloat(context.get("click_y")), "ctaView", null);
                return;
            }
            VideoOverlay currentOverlay = overlay;
            if (currentOverlay != null) {
                ((VideoOverlayImpl) currentOverlay).onContainerClick(-1f, -1f);
            }
        }
    }

    @Override
    public void fetchRequest(String cacheKey, String url, String headers, String body, String callbackId, HybridJsBridge bridge) {
        logCall("getRequest", "cacheKey=" + cacheKey + " url=" + url + " callbackId=" + callbackId);
        HybridRequestExecutor2.executeAsync(cacheKey, url, bridge, headers, body, callbackId, context);
    }

    @Override
    public void trackMetrics(String eventName, String params) {
        logCall("metrics", "eventName=" + eventName + " data=" + (params != null ? params : ""));
        try {
            if (TextUtils.isEmpty(eventName)) return;
            TaskExecutor.run(() -> {
                trackEvent(eventName, params);
            });
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("[HybridBridge] trackMetrics failed: ", e));
        }

    }
    public static float toFloat(Object val) {
        if (val == null) return -1f;
        try {
            if (val instanceof Number) return ((Number) val).floatValue();
        } catch (Throwable ignored) {}
        return -1f;
    }

    public static void logCall(String apiName, String params) {
        if (TextUtils.isEmpty(params)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "[HybridBridge][" + 't' + "] handle " + apiName);
        } else {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "[HybridBridge][" + 't' + "] handle " + apiName + " " + params);
        }
    }

    public static void openCompanion(VideoOverlay overlay, int companionIndex) {
        ((VideoOverlayImpl) overlay).presenter.handleCompanionClick(companionIndex);
    }

    @Override
    public void downloadResourcesForTemplate(
            HybridJsBridge bridge,
            String resourceList, String callbackId
    ) {
        logCall("download", "resourceList=" + (resourceList != null ? resourceList : "")
                + " callbackId=" + (callbackId != null ? callbackId : ""));
        HybridResourceDownloader.downloadResourcesAsync(bridge, resourceList, callbackId);
    }

    public void reportTrackUrl(String trackUrl, String trackType) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("trackUrl", trackUrl);
        if (!TextUtils.isEmpty(trackType)) {
            params.put("trackType", trackType);
        }
        params.put("trackSource", "h5");

        ApiCallConfig config = new ApiCallConfig("@{Tracking.handleTrackUrl()}", true);
        config.params = params;
        ApiRegistry.INSTANCE.invoke(config, context, null);
    }

    public void trackEvent(String eventName, String describeData) {
        TrackEvent event = new TrackEvent(context, eventName);
        if (!TextUtils.isEmpty(describeData)) {
            try {
                JSONObject describeObj = new JSONObject(describeData);
                Iterator<String> keys = describeObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = describeObj.opt(key);
                    if (value != null && value != JSONObject.NULL) {
                        event.addExtra(key, value);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        MetricsCollector.getInstance().collectMetric(event);
    }
}
