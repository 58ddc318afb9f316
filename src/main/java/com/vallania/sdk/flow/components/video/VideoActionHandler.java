/*
 * Carries out user actions from a video container on the shared presenter: skip, a tap on the
 * container, and the sound toggle. Skip notifies the bridge and, when the view is still live,
 * reports the skip. It then drops pending main-handler work and leaves through exit confirmation
 * or a general close. The sound toggle flips presenter.isMuted, then updates the metric, the
 * container icon, the event executor, the lifecycle callbacks and the OM SDK from that one value.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.ads.nativead.VideoLifecycleCallbacks;
import com.vallania.sdk.base.common.video.view.BaseVideoView;
import com.vallania.sdk.base.network.bean.VideoEvent;
import com.vallania.sdk.flow.api.OMSDKApiProvider;
import com.vallania.sdk.flow.components.helper.TouchCoordinateHelper;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.VideoHybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridNotifier;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.AdUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class VideoActionHandler implements VideoMarker {

    public final VideoPlayPresenter presenter;
    public final VideoContainer container;

    public VideoActionHandler(VideoPlayPresenter presenter,
                              VideoContainer container) {
        this.presenter = presenter;
        this.container = container;
    }

    public void onSkip() {
        VideoPlayPresenter p = presenter;
        VideoHybridHost bridgeRef = p.bridgeHost;
        if (bridgeRef != null) {
            HybridNotifier hn = bridgeRef.progressTracker;
            if (hn != null) {
                Map<String, Object> omParams = new LinkedHashMap<>();
                omParams.put("type", "skip");
                // The bridge receives a copy of the map rather than the local one.
                hn.dispatchEvent("onOmEvent", new LinkedHashMap<>(omParams));
            }
        }
        BaseVideoView skipVv = p.videoView;
        // A released view does not report a skip, so a second skip after teardown sends no
        // duplicate report.
        if (skipVv != null && !skipVv.released) {
            AdUtils.reportSkip(p.context);
        }
        p.dismissDisclaimerPopup();
        // Passing null removes every pending callback and message on the presenter's main handler,
        // so no queued playback work runs after skip.
        p.mainHandler.removeCallbacksAndMessages(null);
        ComponentContext skipCtx = p.context;
        if (skipCtx != null) {
            // reward_available is written into the context before doExitConfirm runs, so the exit
            // flow can read whether the reward was granted.
            skipCtx.put("reward_available", p.rewardGranted);
            p.doExitConfirm("button_click");
        } else {
            // Without a context there is nowhere to store the reward state, so the ad closes
            // directly.
            p.doAdCloseGeneral("button_click");
        }
    }


    public void onContainerClick(float x, float y) {
        TouchCoordinateHelper.recordClickPosition(presenter.context, x, y);
        // Passes no callback, unlike the container's nav click, so no "click_player" metric is
        // sent for this path.
        presenter.handleAdClick("template_click", null);
    }


    public void onSoundClick() {
        VideoPlayPresenter p = presenter;
        try {
            p.isMuted = !p.isMuted;
            TrackManager.getInstance().collectMetric(
                    new TrackEventData(p.context, "m_sound_click")
                            .addParam("is_muted", p.isMuted));
            // Uses the presenter's container, not this handler's own container field.
            p.container.setMuted(p.isMuted);
            if (p.eventExecutor != null) {
                ApiParams params = new ApiParams();
                params.name = "video_mute";
                params.params.put("config", p.config);
                params.params.put("isMute", p.isMuted);
                // The executor gets the new state: mute when isMuted became true, unmute
                // otherwise.
                VideoEvent eventType = p.isMuted
                        ? VideoEvent.mute : VideoEvent.unmute;
                params.params.put("video_event", eventType);
                p.eventExecutor.onIntermediateState(params);
            }
            try {
                boolean muted = p.isMuted;
                VideoLifecycleCallbacks cb = p.lifecycleCallbacks;
                if (cb != null) cb.onVideoMute(muted);
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            // Any other failure leaves the player marked muted, and the OM SDK below is told
            // muted.
            p.isMuted = true;
        }
        // Runs after both the normal path and the failure path, so the OM SDK always gets the
        // final isMuted value.
        notifyOmsdkMute();
    }

    private void notifyOmsdkMute() {
        VideoPlayPresenter p = presenter;
        ComponentContext ctx = p.context;
        boolean muted = p.isMuted;
        if (ctx == null) return;
        try {
            OMSDKApiProvider omsdk = (OMSDKApiProvider) ctx.get("om_sdk");
            if (omsdk == null) return;
            // Sends the mute flag itself as the argument, with no context.
            omsdk.execute("setMuteState", muted, null, null, true, null);
        } catch (Exception ignored) {
        }
    }
}
