/*
 * Handles a player error in two stages, each in its own try so that a reporting failure cannot
 * block the close or complete step. The first stage stores the failing view on the presenter,
 * stops the stuck monitor and posts tracking. For ad types other than native or banner video, it
 * also asks the event executor to release the player, then stores the reward flag in the context.
 * The second stage closes the ad and dispatches a show error for error type 10, and otherwise
 * treats playback as complete.
 */
package com.vallania.sdk.flow.components.video;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.view.BaseVideoView;
import com.vallania.sdk.base.common.video.view.VideoErrorListener;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.TrackingApiProvider;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public final class VideoErrorHandler implements VideoErrorListener {
    public final VideoPlayPresenter presenter;
    public VideoErrorHandler(VideoPlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onPlayerError(BaseVideoView view, int what, int extra, String message) {
        try {
            this.presenter.videoView = view;
            this.presenter.stopStuckMonitor();
            // Extra code 1008 skips only this tracking event; the tracking API call below still
            // runs for it.
            if (extra != 1008) {
                TrackManager.getInstance().postEvent(new TrackEventData(this.presenter.context, "2000021").addParam("error_code", extra).addParam("video_url", this.presenter.adResponse.getMediaFile()).addParam("error_msg", message).addExtra("watch_duration", this.presenter.watchDuration));
            }

            TrackingApiProvider.callTrackingApi(this.presenter.context, "trackVideoError");

            // If adResponse is null, this read throws, and the catch below skips the release
            // request and the reward flag.
            if (this.presenter.eventExecutor != null && !TextUtils.equals(this.presenter.adResponse.getAdType(), "native-video") && !TextUtils.equals(this.presenter.adResponse.getAdType(), "banner-video")) {
                ApiParams releaseParams = new ApiParams();
                releaseParams.name = "release_player";
                releaseParams.params.put("config", this.presenter.config);
                this.presenter.eventExecutor.onIntermediateState(releaseParams);
            }

            if (this.presenter.context != null) {
                // Records whether the reward was already granted when playback failed, so later
                // readers of the context can tell.
                this.presenter.context.put("reward_available", this.presenter.rewardGranted);
            }

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoErrorHandler] onPlayerError tracking Failed: " + e);
        }

        try {
            String internalMessage = "";
            // Only error type 10 is reported as a show error; anything else completes playback.
            if (what == 10) {
                try {
                    this.presenter.showCloseButtonAndFinishActivity();
                    if (this.presenter.context != null && this.presenter.context.componentState != null) {
                        try {
                            AdResponse adResponse = this.presenter.adResponse;
                            // For example, extra -1004 with message "io" gives
                            // "playErrorCode=-1004,playErrorMsg=io,videoUrl=" followed by the
                            // media file URL, or by "null" when the response is null.
                            internalMessage = "playErrorCode=" + extra + ",playErrorMsg=" + message + ",videoUrl=" + (adResponse != null ? adResponse.getMediaFile() : "");
                        } catch (Exception e) {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] build render fail internalMessage Failed: " + e);
                        }

                        // Sends the message built above, or an empty message if building it threw.
                        this.presenter.context.componentState.dispatch("onShowError", ComponentError.createCustomInternalMsg(30107, internalMessage));
                    }
                } catch (Exception e) {
                    try {
                        // Runs again whichever step failed, so it can run twice when only the
                        // dispatch threw after a successful first call.
                        this.presenter.showCloseButtonAndFinishActivity();
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BannerVideoContainer] destroy Failed: " + e);
                    } catch (Exception ignored) {
                        ;
                    }
                }
            } else {
                this.presenter.completeNow();
            }
        } catch (Exception ignored) {
            ;
        }

        // Returns false on every path, including after swallowed exceptions.
        return false;
    }
}
