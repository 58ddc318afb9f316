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

        VideoPlayPresenter p = presenter;
        if (p.eventExecutor != null) {
            ApiParams params = new ApiParams();
            params.name = "video_start";
            params.params.put("config", p.config);
            params.params.put("pause_type", PauseType.Other);
            p.eventExecutor.onIntermediateState(params);
        }
    }

}
