package com.vallania.sdk.base.common.video.view;

/**
 * Told when the player of a video view fails.
 */
public interface VideoErrorListener {
    boolean onPlayerError(BaseVideoView view, int what, int extra, String message);
}
