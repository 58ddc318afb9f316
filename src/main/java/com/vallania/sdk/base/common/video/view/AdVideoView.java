/*
 * A video ad view that creates its render surface and a blur background image inside the base
 * class's container, and pauses or resumes playback as the visibility of the view tree changes.
 * initVideoView runs initPlayer, adds a SurfaceView or TextureView chosen by surfaceType, and then
 * sets up the blur image. releaseVideoView destroys the blur helper and releases the player.
 * Window visibility changes only toggle pausedByWindow, and only after the first frame has
 * rendered.
 */
package com.vallania.sdk.base.common.video.view;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.VideoBlurBackgroundHelper;
import com.vallania.sdk.base.common.video.Const;
import com.vallania.sdk.base.common.video.player.IVideoPlayer;
import com.vallania.sdk.base.network.AdResponse;

/**
 * 具体的播放器封装 View (如 SurfaceView 或 TextureView)
 */
public final class AdVideoView extends BaseVideoView {

    /**
     * 0 selects a SurfaceView and any other value a TextureView. ChangeVideoSizeTask also reads it
     * to choose between filling the container and fitting the aspect ratio. It must be set before
     * initVideoView to affect which view is created.
     */
    public int surfaceType = 1;

    public ImageView blurBackground;
    /**
     * Set when a visibility change resumes playback here. Later invisibility pauses only if this
     * is set.
     */
    public boolean shouldAutoPlay = false;
    /**
     * 记录窗口是否处于不可见状态（仅在首帧渲染后更新）
     */
    public boolean pausedByWindow = false;
    /**
     * releaseVideoView sets this to null, so loadBlurBackground does nothing after a release.
     */
    public VideoBlurBackgroundHelper blurLoader = new VideoBlurBackgroundHelper();

    public AdVideoView(Context context) {
        super(context);
    }

    @Override
    public void initBlurBackground(Context context) {
        try {
            // The image is created at most once and needs the container to exist already.
            if (blurBackground == null && container != null) {
                blurBackground = new ImageView(context);
                blurBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
                blurBackground.setVisibility(GONE);
                
                FrameLayout.LayoutParams blurParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                blurBackground.setLayoutParams(blurParams);
                // initVideoView adds the display view at index 0 before calling this. Inserting
                // the blur image at index 0 afterwards pushes it below the display view.
                container.addView(blurBackground, 0); // 加到最底层
            } 
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdVideoView] initBlurBackgroundView Failed: " + e);
        }
    }

    @Override
    public void loadBlurBackground(AdResponse adResponse) {
        try {
            if(blurLoader != null && blurBackground != null){

                // When the blur effect is disabled, the image is cleared and hidden instead of
                // loaded.
                if (adResponse.isBlurEffectEnabled() == false) {
                    blurBackground.setImageDrawable(null);
                    blurBackground.setVisibility(GONE);
                    return;
                }
                // A null adResponse throws at the isBlurEffectEnabled check above; the exception
                // is caught and logged.
                blurLoader.loadBlurBackground(adResponse, blurBackground, getContext());
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdVideoView] loadBlurBackground Failed: " + e);
        }
    }

    //------------------------------------------- 抽象方法实现 -------------------------------------------

    @Override
    public void releaseVideoView() {
        try {
            // Blur cleanup has its own try block, so the player is still released even if the
            // cleanup throws.
            if(blurBackground != null){
                blurBackground.setImageDrawable(null);
            }
            if(blurLoader != null){
                blurLoader.destroy();
            }
        }catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdVideoView] destroy blur background Failed: " + e);
        }
        blurBackground = null;
        blurLoader = null;
        
        if (player != null) {
            player.release();
        }
        // Resetting this makes onWindowVisibilityChanged ignore window changes until a new first
        // frame.
        firstFrameRendered = false;
    }

    /**
     * 初始化渲染View (SurfaceView or TextureView)
     * 
     * 流程：
     * 1. 初始化播放器
     * 2. 创建显示View（SurfaceView/TextureView）
     * 3. 添加到容器
     * 4. 初始化模糊背景
     */
    @Override
    public void initVideoView() {
        try {
            try {
                // If initPlayer or view creation throws, the failure is reported through
                // notifyError as a view crash during init, and the blur background is still set up
                // afterwards.
                initPlayer();
                if (surfaceType == 0) {
                    displayView = new android.view.SurfaceView(context);
                } else {
                    displayView = new TextureView(context);
                }
                FrameLayout.LayoutParams surfaceParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                displayView.setLayoutParams(surfaceParams);
                container.addView(displayView, 0);
            } catch (Exception e) {
                notifyError(Const.ERROR_TYPE_PLAYER_VIEW_CRASH, Const.ERROR_PLAYER_VIEW_EXTRA_CRASH_INIT, "VideoView Init Error", e);
            }
            initBlurBackground(context);

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdVideoView] init Failed: " + e);
        }
    }

    //------------------------------------------- Override -------------------------------------------

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        String line = " onVisibilityChanged visibility=" + visibility + "   " + this.hashCode();
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, line);

        // Walks from this view up through its parents. The tree counts as visible only if none of
        // them is INVISIBLE or GONE.
        if (visibility == VISIBLE) {
            View currentView = this;
            boolean isVisible = true;
            while (currentView != null) {
                String line1 = "isAllParentVisible   " + currentView + " visible = " + currentView.getVisibility();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, line1);
                if (currentView.getVisibility() != View.VISIBLE) {
                    isVisible = false;
                    break;
                }

                // The walk stops at the first parent that is not a View, such as the root of the
                // window.
                if (currentView.getParent() instanceof View) {
                    currentView = (View) currentView.getParent();
                } else {
                    currentView = null;
                }
            }
            String line2 = "isAllParentVisible    isVisible = " + isVisible;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, line2);

            // A pause recorded with PauseType.Other is not undone by the view becoming visible.
            if(isVisible && pauseType != PauseType.Other){
                shouldAutoPlay = true;
                resume();
            }
        } else {
            // Only playback that was auto-resumed here gets paused on hiding.
            if(player != null && shouldAutoPlay){
                pause();
            }
        }

        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Before the first frame, window changes leave pausedByWindow untouched.
        if(!firstFrameRendered){
            return;
        }
        // 窗口从不可见 -> 可见：清除标志
        if (visibility == VISIBLE) {
            if (pausedByWindow) {
                pausedByWindow = false;
                return;
            }
            return;
        }

        // 窗口从可见 -> 不可见：记录标志
        if (!pausedByWindow) {
            pausedByWindow = true;
             return;
        }
    }

    /**
     * Buffering updates are received but ignored.
     */
    @Override
    public void onBufferingUpdated(IVideoPlayer player, int percent) {

    }

    public int getSurfaceType() {
        return surfaceType;
    }

    public void setSurfaceType(int surfaceType) {
        this.surfaceType = surfaceType;
    }

}
