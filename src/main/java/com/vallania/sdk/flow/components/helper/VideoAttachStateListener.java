package com.vallania.sdk.flow.components.helper;

import android.view.View;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.view.PauseType;
import com.vallania.sdk.flow.components.video.VideoStartTracker;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ApiParams;

import org.json.JSONObject;

/** Adds/removes the presenter's scroll listener on attach/detach and pauses playback on detach. */
public final class VideoAttachStateListener implements View.OnAttachStateChangeListener {
    public final VideoVisibilityPresenter presenter;

    public VideoAttachStateListener(VideoVisibilityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override public final void onViewAttachedToWindow(View v) {
        presenter.addScrollListener(v);
        presenter.scheduleCheck();
    }

    @Override public final void onViewDetachedFromWindow(View v) {
        VideoVisibilityPresenter presenter = this.presenter;
        try {
            VideoStartTracker tracker = presenter.videoPresenter;
            if (tracker != null && presenter.isPlaying) {
                presenter.isPlaying = false;
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] pause video ");
                MainThreadCallback callback = tracker.host.callback;
                if (callback != null) {
                    ApiParams params = new ApiParams();
                    params.name = "video_pause";
                    JSONObject config = tracker.host.config;
                    params.params.put("config", config);
                    PauseType pauseType = PauseType.Other;
                    params.params.put("pause_type", pauseType);
                    callback.dispatch(params);
                }
            }
        } catch (Exception ignored) {
        }
        this.presenter.removeScrollListener(v);
    }
}
