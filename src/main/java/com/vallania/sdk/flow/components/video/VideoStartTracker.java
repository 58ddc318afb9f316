/*
 * Logs and raises "video_start" and "video_pause" events through presenter.eventExecutor. Without
 * an executor the call is only logged.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.view.PauseType;
import com.vallania.sdk.flow.model.ApiParams;

public final class VideoStartTracker {

    public final VideoPlayPresenter presenter;

    public VideoStartTracker(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

    public void trackVideoStart() {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] play video");
        raise("video_start");
    }

    public void trackVideoPause() {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] pause video ");
        raise("video_pause");
    }

    /** Raises the player event the flow routes to the video player. */
    void raise(String event) {
        VideoPlayPresenter p = presenter;
        if (p.eventExecutor != null) {
            ApiParams params = new ApiParams();
            params.name = event;
            params.params.put("config", p.config);
            // Both events carry PauseType.Other, the start event included.
            params.params.put("pause_type", PauseType.Other);
            p.eventExecutor.onIntermediateState(params);
        }
    }
}
