/*
 * A full-size FrameLayout that hosts a video player and forwards the player's callbacks to
 * presenter objects. initPlayer must run before playback; it builds the player by reflection and
 * registers this view as its state, first-frame, error, progress, buffering and size listener.
 * Each callback casts the matching listener field to a concrete presenter-side type and drives the
 * VideoPlayPresenter it holds: tracking, countdown, quartiles, inline-install triggers and OM SDK
 * buffering events. Subclasses supply the display view and blur background through the abstract
 * methods. The released, buffering and firstFrameRendered flags carry lifecycle state between
 * callbacks.
 */
package com.vallania.sdk.base.common.video.view;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent;
import com.vallania.sdk.base.common.video.player.IVideoPlayer;
import com.vallania.sdk.base.common.video.player.PlayState;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.OMSDKApiProvider;
import com.vallania.sdk.flow.components.helper.VideoStuckMonitor;
import com.vallania.sdk.flow.components.video.PresenterCallbackAdapter;
import com.vallania.sdk.flow.components.video.PresenterProgressListener;
import com.vallania.sdk.flow.components.video.PresenterStateListener;
import com.vallania.sdk.flow.components.video.VideoErrorHandler;
import com.vallania.sdk.flow.components.video.VideoPlayPresenter;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.VideoHybridHost;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;
import com.vallania.sdk.utils.AdUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class BaseVideoView extends FrameLayout implements IVideoPlayer.OnPlayerStateChangeListener, IVideoPlayer.OnFirstFrameListener,
        IVideoPlayer.OnErrorListener, IVideoPlayer.OnProgressListener, IVideoPlayer.OnBufferingListener, IVideoPlayer.OnVideoSizeChangedListener {
    public final Context context;
    public IVideoPlayer player;
    public VideoErrorListener errorListener;
    public final FrameLayout container;
    public View displayView;
    /**
     * Both stay 0 until the player reports a size through onVideoSizeChanged, so layout tasks
     * posted earlier receive 0 by 0.
     */
    public int videoWidth, videoHeight;
    /**
     * Starts as true, so getOutputVolume returns 0 until something clears this flag.
     */
    public boolean muted = true;
    public boolean firstFrameRendered = false;
    public boolean released = false;
    public PauseType pauseType = PauseType.Normal;
    public VideoStateChangeListener stateChangeListener;
    public ProgressListener progressListener;
    public FirstFrameListener firstFrameListener;
    /**
     * True only after onBufferingStart has been sent to the OM SDK provider; it is then cleared
     * when the matching onBufferingEnd is sent.
     */
    private boolean buffering = false;
    public abstract void initBlurBackground(Context context);

    public abstract void loadBlurBackground(AdResponse adResponse);

    public abstract void releaseVideoView();

    public abstract void initVideoView();

    public BaseVideoView(Context context) {
        super(context, null, 0);
        this.context = context;
        // The view and its inner container both fill the parent; the container is the first child
        // added.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container = new FrameLayout(context);
        container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(container);
    }

    public void setFirstFrameListener(FirstFrameListener firstFrameListener) {
        this.firstFrameListener = firstFrameListener;
    }

    /**
     * Does nothing if a player already exists, so calling it again keeps the same instance and
     * listeners. Otherwise it loads the implementation class by name, builds it with the
     * application context, and registers this view for all six callback types. Reflection failures
     * are thrown to the caller.
     */
    public final void initPlayer() throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        if (player != null) return;
        Class<?> cls = Class.forName("com.vallania.sdk.video.player.VideoPlayerImpl");
        Constructor<?> cons = cls.getConstructor(Context.class);
        player = (IVideoPlayer) cons.newInstance(context.getApplicationContext());
        player.setOnPlayerStateChangeListener(this);
        player.setOnFirstFrameListener(this);
        player.setOnErrorListener(this);
        player.setOnProgressListener(this);
        player.setOnBufferingListener(this);
        player.setOnVideoSizeChangedListener(this);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so every touch reaches the child views.
        return false;
    }

    /**
     * Builds the detail text as desc, plus ":" and the exception message when an exception is
     * given. It then hands the error to errorListener, which must be a VideoErrorHandler. Any
     * exception, including a failed cast, is swallowed.
     */
    public final void notifyError(int what, int extra, String desc, Exception e) {
        try {
            String extraInfo = desc;
            if (e != null) {
                extraInfo += ":" + e.getMessage();
            }
            if (errorListener != null) {
                ((VideoErrorHandler) errorListener).onPlayerError(this, what, extra, extraInfo);
            }
        } catch (Exception ignored) {
        }
    }

    public final void pause() {
        if (player != null) {
            player.pause();
        }
        // A SurfaceView display is hidden while paused and shown again in resume; other display
        // view types keep their visibility.
        if (displayView != null && displayView instanceof SurfaceView) {
            displayView.setVisibility(View.GONE);
        }
    }

    public final void resume() {
        // Resuming always resets the pause reason, whatever setPauseType recorded.
        pauseType = PauseType.Normal;
        if (player != null) {
            player.start();
        }
        if (displayView != null && displayView instanceof SurfaceView) {
            displayView.setVisibility(View.VISIBLE);
        }
    }

    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        // Returns 0 before initPlayer has created a player.
        return 0;
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    /**
     * 获取输出音量，静音时返回 0，获取失败返回 -1
     *
     * @return 返回 0-1.0f
     */
    public float getOutputVolume() {
        try {
            // A muted view reports 0 without querying the system.
            if (muted) {
                return 0;
            }
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return -1f;
            }
            // Compares the music stream's current volume with its maximum; a maximum of 0 or less
            // returns -1 so the division below never runs.
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (maxVolume <= 0) {
                return -1f;
            }
            // For example, volume 7 of maximum 15 gives 0.4667. The result is clamped to the range
            // 0 to 1.
            return Math.max(0f, Math.min(1f, (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume));
        } catch (Throwable e) {
            String msg = " getOutputVolume Exception -> " + e;
            VallaniaLog.log(AdLogEvent.CUSTOM, msg);
            return -1f;
        }
    }

    public void setPauseType(PauseType pauseType) {
        this.pauseType = pauseType;
    }

    public void setStateChangeListener(VideoStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setErrorListener(VideoErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public final boolean onError(IVideoPlayer mediaPlayer, int what, int extra, String msg) {
        // The hash code in the log tells apart several views that share one process.
        String info = " entered onError -- (MediaPlayer callback): " + what + " -- " + extra + " -- " + msg
                + ", hashCode:" + this.hashCode();
        VallaniaLog.log(AdLogEvent.CUSTOM, info);
        notifyError(what, extra, msg, null);
        try {
            // Only sets the flag; no player resources are freed here. Returning true marks the
            // error as handled.
            if (!released) {
                released = true;
            }
        } catch (Exception e) {
            VallaniaLog.log(AdLogEvent.CUSTOM, " releaseMe Exception -> " + e);
        }
        return true;
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Re-lays out the video only when the view has a real size. The 100 ms delay lets the new
        // layout settle first. The cast requires the concrete view to be an AdVideoView.
        if (width > 0 && height > 0) {
            postDelayed(new ChangeVideoSizeTask((AdVideoView) this, videoWidth, videoHeight), 100L);
        }
    }

    /**
     * 当video的宽高改变时调用
     *
     * @param player player
     * @param width  width
     * @param height height
     */
    @Override
    public final void onVideoSizeChanged(IVideoPlayer player, int width, int height) {
        String info = " entered onVideoSizeChanged -- (MediaPlayer callback): " + width + " -- " + height
                + ", hashCode:" + this.hashCode();
        VallaniaLog.log(AdLogEvent.CUSTOM, info);
        // The size is stored before posting, so later view size changes reuse it.
        this.videoWidth = width;
        this.videoHeight = height;
        postDelayed(new ChangeVideoSizeTask((AdVideoView) this, this.videoWidth, this.videoHeight), 100L);
    }

    @Override
    public final void onFirstFrame(IVideoPlayer player) {
        // Set before the listener check, so it is recorded even when no listener is attached.
        firstFrameRendered = true;
        if (firstFrameListener != null) {
            // The listener must be a PresenterCallbackAdapter. A failed cast or any later failure
            // is only logged.
            PresenterCallbackAdapter callback = (PresenterCallbackAdapter) firstFrameListener;
            try {
                // Reports progress 0 along with the duration, watch duration so far, and output
                // volume at the first frame.
                TrackManager.getInstance().track(new TrackEventData(callback.presenter.context, "video_progress")
                        .addParam("progress", 0)
                        .addExtra("actual_video_duration", getDuration())
                        .addExtra("watch_duration", callback.presenter.watchDuration)
                        .addExtra("volume", getOutputVolume()));
                VallaniaLog.logDuration(66);
                VideoPlayPresenter presenter = callback.presenter;
                // The first frame counts as the impression only when impStandard is 1 and an event
                // executor exists.
                if (presenter.impStandard == 1 && presenter.eventExecutor != null) {
                    VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] callback by onFirstFrame!");
                    callback.presenter.handleFirstFrame();
                    VallaniaLog.logDuration(67);
                }
                AdResponse adResponse = callback.presenter.adResponse;
                // an install position of 0 opens the inline install on the first frame
                if (adResponse != null && adResponse.getAutoOpenInlineInstallPos().ratio == 0.0F) {
                    callback.presenter.tryAutoOpenInlineInstall("video_first_frame");
                    return;
                }
            } catch (Exception e) {
                VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] onFirstFrame Failed: " + e);
            }
        }
    }

    @Override
    public final void onStateChanged(IVideoPlayer mediaPlayer, PlayState playState) {
        switch (playState) {
            case COMPLETED:
                VallaniaLog.log(AdLogEvent.CUSTOM, " entered onCompletion -- (MediaPlayer callback)");
                try {
                    // COMPLETED falls through into the empty default case, so the listener
                    // dispatch below still runs for it.
                    if (!released) {
                        released = true;
                    }
                } catch (Exception e) {
                    VallaniaLog.log(AdLogEvent.CUSTOM, " releaseMe Exception -> " + e);
                }
            default:
        }

        if (stateChangeListener != null) {
            PresenterStateListener callback = (PresenterStateListener) stateChangeListener;
            ComponentContext componentContext;
            try {
                AdLogEvent event = AdLogEvent.CUSTOM;
                VallaniaLog.log(event, "    >> [VideoPlayPresenter] onStateChanged " + playState);
                VallaniaLog.logDuration(68);
                // Points the presenter back at this view before any handler runs.
                callback.presenter.videoView = this;
                // Any state other than BUFFERING that follows buffering closes the pair with
                // onBufferingEnd. The flag is cleared even if the provider is absent or the call
                // fails.
                if (buffering && playState != PlayState.BUFFERING) {
                    buffering = false;
                    try {
                        ComponentContext ctx = callback.presenter.context;
                        OMSDKApiProvider endProvider = ctx != null ? (OMSDKApiProvider) ctx.get("om_sdk") : null;
                        if (endProvider != null) {
                            endProvider.execute("onBufferingEnd", null, null, null, true, null);
                        }
                    } catch (Exception ignored) {
                    }
                }
                switch (playState) {
                    case STARTED:
                        callback.presenter.handleVideoPlay();
                        return;
                    case BUFFERING:
                        componentContext = callback.presenter.context;
                        if (componentContext == null) {
                            return;
                        }
                        // BUFFERING is the only case that leaves the switch; it goes on to report
                        // onBufferingStart below. Every other state returns here.
                        break;
                    case PAUSED:
                        callback.presenter.handleVideoPause();
                        return;
                    case COMPLETED:
                        callback.presenter.onVideoCompleted();
                        return;
                    case RELEASE:
                        callback.presenter.handleVideoRelease();
                        return;
                    default:
                        VallaniaLog.log(event, "    >> [VideoPlayPresenter] onStateChanged call back default!");
                        return;
                }
            } catch (Exception e) {
                VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] onStateChanged Failed: " + e);
                return;
            }
            // buffering is reported to the OM SDK as a start/end pair
            try {
                // The flag is set only after onBufferingStart is actually sent, so an end event is
                // never sent without its start.
                OMSDKApiProvider provider = (OMSDKApiProvider) componentContext.get("om_sdk");
                if (provider != null) {
                    provider.execute("onBufferingStart", null, null, null, true, null);
                    buffering = true;
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onProgressChanged(IVideoPlayer player, long progress, long duration) {
        if (progressListener != null) {
            PresenterProgressListener callback = (PresenterProgressListener) progressListener;
            // Callbacks with a duration of 0 or less are ignored, which also prevents division by
            // zero in the percentage.
            if (duration > 0) {
                try {
                    callback.presenter.resolveVideoDuration(progress, duration);
                    VideoStuckMonitor stuckMonitor = callback.presenter.stuckMonitor;
                    if (stuckMonitor != null) {
                        stuckMonitor.notifyProgress(progress);
                    }
                    AdResponse adResponse = callback.presenter.adResponse;
                    // The countdown is updated only for video types other than banner and native.
                    if (adResponse != null && !adResponse.isBannerVideoAdType() && !callback.presenter.adResponse.isNativeVideoType()) {
                        callback.presenter.updateCountdown(progress, duration);
                    }
                    // Integer percentage, for example progress 2500 of duration 10000 gives 25.
                    // The 100L factor keeps the multiplication in long arithmetic.
                    int percent = (int) (100L * progress / duration);
                    VideoPlayPresenter presenter = callback.presenter;
                    if (presenter.container != null) {
                        presenter.container.setVisibilityMode(percent);
                    }
                    presenter.watchDuration = progress;
                    float durationF = duration;
                    // Float division, so 2500 of 10000 gives a completion rate of 0.25.
                    presenter.completionRate = progress / durationF;
                    presenter.actualDuration = duration;
                    // Progress 0 is reported on every callback whose integer percent is still 0,
                    // not just once.
                    if (percent == 0) {
                        AdUtils.reportProgress(presenter.context, 0, duration, presenter.isMuted);
                    }
                    VideoHybridHost hybridBridge = callback.presenter.bridgeHost;
                    if (hybridBridge != null) {
                        hybridBridge.reportProgress(progress, duration);
                    }
                    VideoPlayPresenter current = callback.presenter;
                    // Quartile tracking receives the integer percent together with the watch
                    // duration and mute state.
                    current.quartileTracker.onProgress(percent, current.watchDuration, duration, current.isMuted, this);
                    AdResponse response = callback.presenter.adResponse;
                    if (response != null) {
                        float installPos = response.getAutoOpenInlineInstallPos().ratio;
                        // Ratios of 0 or less, and of 1 or more, are skipped here; a ratio of 0 is
                        // handled in onFirstFrame. For example, ratio 0.3 gives a threshold of 30,
                        // so the install is attempted on every callback from 30 percent onward.
                        if (!(installPos <= 0.0F) && !(installPos >= 1.0F) && percent >= (int) (installPos * 100.0F)) {
                            callback.presenter.tryAutoOpenInlineInstall("video_progress");
                            return;
                        }
                    }
                } catch (Exception e) {
                    VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [VideoPlayPresenter] onPlayProgressChanged Failed: " + e);
                }
            }
        }
    }

}
