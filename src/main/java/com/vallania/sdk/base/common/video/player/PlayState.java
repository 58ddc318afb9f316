package com.vallania.sdk.base.common.video.player;

/**
 * The states a video player reports to its {@link IVideoPlayer.OnPlayerStateChangeListener}.
 */
public enum PlayState {
    STARTED,
    BUFFERING,
    PAUSED,
    COMPLETED,
    RELEASE
}
