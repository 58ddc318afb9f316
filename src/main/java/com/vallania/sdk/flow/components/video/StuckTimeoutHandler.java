/*
 * Turns a playback stall into a one-time player error. The first call sets presenter.stuckFlag,
 * logs the stall position and timeout, and records an error metric with code 1008, the media URL
 * and watch duration. It then passes error 11/1008 to a new VideoErrorHandler. Every later call
 * returns at once while the flag stays set; nothing here clears it.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.view.BaseVideoView;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public final class StuckTimeoutHandler {

    public final VideoPlayPresenter presenter;
    /**
     * Video view that receives the error; when null, the presenter's current videoView is used.
     */
    public final BaseVideoView clickListener;

    public StuckTimeoutHandler(VideoPlayPresenter presenter,
                               BaseVideoView clickListener) {
        this.presenter = presenter;
        this.clickListener = clickListener;
    }

    public void triggerStuckError(int timeoutSeconds, long stuckPosition) {
        // CAS: only the first caller executes
        if (!presenter.stuckFlag.compareAndSet(false, true)) return;
        VideoPlayPresenter p = presenter;
        BaseVideoView listener = clickListener;
        try {
            AdResponse ad = p.adResponse;
            // Without an ad response, the metric reports an empty video URL.
            String videoUrl = ad != null ? ad.getMediaFile() : "";
            // Example: timeoutSeconds 5 gives "video stuck timeout 5s", which is used both in the
            // metric and the error callback.
            String errorMsg = "video stuck timeout " + timeoutSeconds + "s";
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [VideoPlayPresenter] video stuck triggered, position="
                            + stuckPosition + " timeout=" + timeoutSeconds + "s");
            TrackEventData data = new TrackEventData(
                    p.context, "2000021")
                    .addParam("error_code", 1008)
                    .addParam("video_url", videoUrl)
                    .addParam("error_msg", errorMsg)
                    .addExtra("watch_duration", p.watchDuration)
                    .addExtra("stuck_timeout", timeoutSeconds)
                    .addExtra("stuck_position", stuckPosition);
            TrackManager.getInstance().collectMetric(data);

            // Prefers the view given at construction, so the error goes to the view that stalled
            // even if the presenter has switched views.
            BaseVideoView target = listener != null ? listener : p.videoView;
            // A fresh VideoErrorHandler is built per call, with the same error code 1008 as the
            // metric.
            new VideoErrorHandler(p).onPlayerError(target, 11, 1008, errorMsg);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [VideoPlayPresenter] triggerStuckError Failed: ", e));
        }
    }

}
