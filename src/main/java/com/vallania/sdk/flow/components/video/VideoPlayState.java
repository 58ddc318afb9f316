package com.vallania.sdk.flow.components.video;

/**
 * What the video overlay shows: the close button, the countdown and the reward text.
 */
public final class VideoPlayState {
    public boolean closeVisible;
    public boolean rewardVisible;
    public boolean countdownVisible;
    public String countdownText;
    public String rewardText;

    public VideoPlayState() {
        this.countdownText = "";
        this.rewardText = "";
    }
}
