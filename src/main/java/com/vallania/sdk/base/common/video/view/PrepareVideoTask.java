/*
 * A Runnable that prepares the view's player with the URL, reading player and displayView when it
 * runs rather than when it is built, so initVideoView must have set them first.
 */
package com.vallania.sdk.base.common.video.view;

/**
 * 视频资源准备 Runnable
 * 
 * 使用显示View准备播放器的视频资源
 */
public final class PrepareVideoTask implements Runnable {
    
    public final AdVideoView videoView;

    public final String videoUrl;

    public PrepareVideoTask(AdVideoView videoView, String videoUrl) {
        this.videoView = videoView;
        this.videoUrl = videoUrl;
    }
    
    @Override
    public void run() {
        videoView.player.prepare(videoUrl, videoView.displayView);
    }
}
