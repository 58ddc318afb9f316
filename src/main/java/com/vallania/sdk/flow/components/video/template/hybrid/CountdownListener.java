/*
 * Drives the reward countdown of a web-only playback from HybridTimer callbacks. Each tick turns
 * the remaining milliseconds into whole seconds, stores them on the VideoPlayPresenter, shows the
 * reward text and refreshes the overlay. The timeout grants the reward. Both callbacks do nothing
 * once the controller is released or the reward has been granted.
 */
package com.vallania.sdk.flow.components.video.template.hybrid;

import com.vallania.sdk.flow.components.video.VideoPlayPresenter;
import com.vallania.sdk.flow.components.video.VideoPlayState;

public final class CountdownListener implements HybridTimer {
    public final WebOnlyPlaybackController state;

    public CountdownListener(WebOnlyPlaybackController webOnlyPlaybackController) {
        this.state = webOnlyPlaybackController;
    }

    @Override // HybridTimer
    public final void onTimeout() {
        WebOnlyPlaybackController webOnlyPlaybackController = this.state;
        if (!webOnlyPlaybackController.released) {
            VideoPlayPresenter videoPlayPresenter = webOnlyPlaybackController.adHost.presenter;
            if (!videoPlayPresenter.rewardGranted) {
                videoPlayPresenter.grantReward();
            }
        }
    }

    @Override // HybridTimer
    public final void onTick(long millis) {
        WebOnlyPlaybackController webOnlyPlaybackController = this.state;
        if (!webOnlyPlaybackController.released) {
            VideoPlayPresenter videoPlayPresenter = webOnlyPlaybackController.adHost.presenter;
            if (!videoPlayPresenter.rewardGranted) {
                int i = 0;
                // Zero or negative time left is shown as 0 seconds.
                if (millis <= 0) {
                    i = 0;
                } else {
                    // round up to whole seconds
                    i = (int) Math.min(2147483647L, ((millis + 1000) - 1) / 1000);
                }
                // The value is rounded up and clamped to the int range. For example, 1500 ms gives
                // 2, 1000 ms gives 1, and 1 ms gives 1.
                videoPlayPresenter.rewardCountdown = i;
                // rewardTime is set only while it is zero or negative, so it keeps the first
                // positive seconds value as the total, while rewardCountdown follows every tick.
                if (videoPlayPresenter.rewardTime <= 0) {
                    videoPlayPresenter.rewardTime = i;
                }
                VideoPlayState videoPlayState = videoPlayPresenter.countdownState;
                videoPlayState.rewardVisible = true;
                videoPlayState.rewardText = VideoPlayPresenter.formatRewardTime(i);
                videoPlayPresenter.refreshOverlayState();
            }
        }
    }
}
