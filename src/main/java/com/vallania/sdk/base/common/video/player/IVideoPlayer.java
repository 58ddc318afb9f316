/*
 * Defines the player that ad video views drive. The caller calls prepare with a URL and the View
 * to render into, then controls playback with start, pause, seekTo and setVolume, and ends with
 * release. Events flow back through six listener interfaces. Each listener setter is a default
 * no-op, so an implementation that does not override one silently drops that listener and never
 * calls it back.
 */
package com.vallania.sdk.base.common.video.player;

import android.view.View;

/**
 * 视频播放器抽象接口
 * 
 * Unified video playback interface for ad playback.
 * Handles initialization, playback control, state management, and callbacks.
 */
public interface IVideoPlayer {
    
    /**
     * 播放器状态改变事件监听器
     */
    interface OnPlayerStateChangeListener {
        /**
         * PlayStateSwitchMap turns the STARTED, PAUSED and COMPLETED values received here into
         * switch case numbers.
         */
        void onStateChanged(IVideoPlayer player, PlayState state);
    }

    /**
     * 视频第一帧渲染事件监听器
     */
    interface OnFirstFrameListener {
        void onFirstFrame(IVideoPlayer player);
    }

    /**
     * 视频进度更新事件监听器
     */
    interface OnProgressListener {
        void onProgressChanged(IVideoPlayer player, long currentPosition, long totalDuration);
    }

    /**
     * Buffering progress listener.
     */
    interface OnBufferingListener {
        void onBufferingUpdated(IVideoPlayer player, int percent);
    }

    /**
     * Error listener.
     */
    interface OnErrorListener {
        boolean onError(IVideoPlayer player, int errorType, int errorCode, String message);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IVideoPlayer player, int videoWidth, int videoHeight);
    }

    /**
     * Resource preparation is required before playback.
     */
    void prepare(String videoUrl, View videoView);

    void start();

    void pause();

    void seekTo(long pos);

    long getDuration();

    long getCurrentPosition();


    boolean isPlaying();

    /**
     * AdVideoView.releaseVideoView calls this while tearing down the view.
     */
    void release();

    void setVolume(float volume);

    /**
     * Set playback state listener.
     */
    default void setOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {}

    default void setOnFirstFrameListener(OnFirstFrameListener listener) {}

    default void setOnProgressListener(OnProgressListener listener) {}

    default void setOnBufferingListener(OnBufferingListener listener) {}

    default void setOnErrorListener(OnErrorListener listener) {}

    default void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {}
}
