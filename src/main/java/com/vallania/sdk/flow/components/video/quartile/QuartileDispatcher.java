package com.vallania.sdk.flow.components.video.quartile;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.view.BaseVideoView;
import com.vallania.sdk.base.network.bean.VideoEvent;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.AdUtils;

import org.json.JSONObject;

/**
 * Fires the three legs of a quartile (25 / 50 / 75) — metric, UI event and
 * tracking — each behind its own mask bit.
 */
public final class QuartileDispatcher {

    public static final int QUARTILE_STEP = 25;

    public static final int MASK_METRIC = 1;
    public static final int MASK_UI = 1 << 1;
    public static final int MASK_TRACKING = 1 << 2;
    public static final int MASK_ALL = MASK_METRIC | MASK_UI | MASK_TRACKING;
    public static final int MASK_NONE = 0;

    public final ComponentContext context;
    public final MainThreadCallback executor;
    public final JSONObject config;

    public QuartileDispatcher(ComponentContext context,
                              MainThreadCallback executor,
                              JSONObject config) {
        this.context = context;
        this.executor = executor;
        this.config = config;
    }

    /**
     * Dispatches one milestone with per-leg switches.
     * Pass exact 25 / 50 / 75 milestones.
     *
     * @param percent   exact quartile percentage
     * @param watchTime watch time in ms
     * @param duration  video duration in ms
     * @param muted     mute state
     * @param playerView player view, read for the output volume of the metric
     * @param mask      combination of MASK_*; callers must resolve target vs backfill
     */
    public void dispatch(int percent,
                         long watchTime,
                         long duration,
                         boolean muted,
                         BaseVideoView playerView,
                         int mask) {
        if (percent != 25 && percent != 50 && percent != 75) {
            return;
        }
        if (mask == MASK_NONE) return;

        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "[VideoQuartileDispatcher] dispatch milestone=" + percent
                        + " mask=" + mask
                        + " watch=" + watchTime
                        + " duration=" + duration
                        + " mute=" + muted);

        // Leg 1: metric — video_progress event.
        if ((mask & MASK_METRIC) != 0) {
            if (context == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "[VideoQuartileDispatcher] skip metrics milestone=" + percent
                                + " (context null)");
            } else {
                float volume = playerView.getOutputVolume();
                TrackEventData data = new TrackEventData(context, "video_progress")
                        .addParam("progress", percent)
                        .addExtra("actual_video_duration", duration)
                        .addExtra("watch_duration", watchTime)
                        .addExtra("volume", volume);
                TrackManager.getInstance().postEvent(data);
            }
        }

        // Leg 2: UI — video event sent to the executor.
        if ((mask & MASK_UI) != 0) {
            VideoEvent event = toVideoEvent(percent);
            if (event != null) {
                ApiParams params = new ApiParams();
                params.name = "video_event";
                params.params.put("config", config);
                params.params.put("video_event", event);
                executor.onIntermediateState(params);
            }
        }

        // Leg 3: tracking.
        if ((mask & MASK_TRACKING) != 0) {
            AdUtils.reportVideoQuartile(context, percent, duration, muted);
        }
    }

    private static VideoEvent toVideoEvent(int percent) {
        switch (percent) {
            case 25: return VideoEvent.firstQuartile;
            case 50: return VideoEvent.midpoint;
            case 75: return VideoEvent.thirdQuartile;
            default: return null;
        }
    }
}
