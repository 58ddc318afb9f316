/*
 * A Runnable that sizes the display view to the video. A SurfaceView fills the container, while a
 * TextureView is scaled to keep the video's aspect ratio and centered. Sizes are read when the
 * task runs, so it has an effect only after layout, and a zero size leaves the view unchanged.
 */
package com.vallania.sdk.base.common.video.view;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * 视频尺寸调整 Runnable
 * 
 * 根据视频尺寸调整渲染 View 的布局大小
 */
public final class ChangeVideoSizeTask implements Runnable {
    
    public final AdVideoView videoView;
    
    public final int videoWidth;
    
    public final int videoHeight;
    
    public ChangeVideoSizeTask(AdVideoView videoView, int videoWidth, int videoHeight) {
        this.videoView = videoView;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    @Override
    public void run() {
        try {
            int width = videoView.getWidth();
            int height = videoView.getHeight();
            // Any zero dimension, from an unlaid-out view or an unknown video size, skips the
            // resize; this check also rules out division by zero below.
            if (width != 0 && height != 0 && videoWidth != 0 && videoHeight != 0) {
                int viewWidth;
                int viewHeight;
                // Take a 1920x1080 video in a 1080x1920 container. 1.78 is greater than 0.56, so
                // the height becomes 1080*1080/1920 = 607 by integer division and the width 1080.
                // A 720x1280 video in a 1080x1080 container takes the other branch instead, giving
                // a width of 1080*720/1280 = 607 and a height of 1080.
                if (videoView.surfaceType == 0) {
                    // SurfaceView 直接铺满容器
                    viewWidth = width;
                    viewHeight = height;
                } else if ((float) videoWidth / videoHeight > (float) width / height) {
                    // 视频更宽：按容器宽度等比缩放
                    viewHeight = width * videoHeight / videoWidth;
                    viewWidth = width;
                } else {
                    // 视频更高：按容器高度等比缩放
                    viewWidth = height * videoWidth / videoHeight;
                    viewHeight = height;
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, viewHeight);
                String line = " changeVideoSize: videoCreative >>" + videoWidth + "--" + videoHeight;
                VallaniaLog.AdLogEvent event = VallaniaLog.AdLogEvent.CUSTOM;
                VallaniaLog.log(event, line);
                VallaniaLog.log(event, " changeVideoSize: Container >>" + width + "--" + height);
                VallaniaLog.log(event, " changeVideoSize: SurfaceView >>" + viewWidth + "--" + viewHeight);
                // Centering in the FrameLayout leaves equal bars on both sides of the fitted view.
                params.gravity = Gravity.CENTER;
                View displayView = videoView.displayView;
                // If the display view was never created, for example after an init failure,
                // nothing is changed.
                if (displayView != null) {
                    displayView.setLayoutParams(params);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [AdVideoView] changeVideoSizeImpl Failed: " + e);
        }
    }
}
