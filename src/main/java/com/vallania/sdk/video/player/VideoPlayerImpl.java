/*
 * Wraps one MediaPlayer at a time behind IVideoPlayer. prepare releases any earlier player, builds
 * a new one that reports all six MediaPlayer callbacks to this object, binds the view's surface
 * and prepares it asynchronously. startWhenPrepared remembers whether start or pause came last, so
 * onPrepared can act on it once preparation ends. The prepared flag holds back start, pause,
 * seekTo and the getters until then. While the video plays, progressTask reposts itself on a
 * main-thread handler; pause, completion, error and release cancel it. Each listener is a single
 * slot replaced by its setter, and an event is dropped while its slot is null.
 */
package com.vallania.sdk.video.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.Const;
import com.vallania.sdk.base.common.video.player.IVideoPlayer;
import com.vallania.sdk.base.common.video.player.PlayState;

import java.io.File;

/**
 * The player BaseVideoView loads by name: Android's MediaPlayer, playing the cached file of the
 * ad's video (or its URL when it is not cached), drawn on the view's SurfaceView or TextureView
 * once that has a surface. It starts when prepared and reports its state, the first frame,
 * progress (every 200 ms while playing), size and errors to the listeners.
 */
public final class VideoPlayerImpl implements IVideoPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Period of the progress loop: a 10-second video that plays through gets about 50 periodic
     * reports.
     */
    static final long PROGRESS_INTERVAL_MS = 200L;

    final Context context;
    /**
     * Bound to the main looper, so progress reports run on the main thread whichever thread called
     * start.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance is kept in a field so that removeCallbacks can find and cancel the
     * copy already posted.
     */
    final Runnable progressTask = this::reportProgress;
    MediaPlayer mediaPlayer;
    /**
     * Set only by onPrepared and cleared by release; while it is false, the getters answer 0 or
     * false without touching the player.
     */
    boolean prepared;
    /**
     * Starts true, so a prepared video plays unless pause was the last request. start sets it and
     * pause clears it, even before preparation.
     */
    boolean startWhenPrepared = true;
    /**
     * Reset by each prepare, so the first-frame listener fires once per prepared video.
     */
    boolean firstFrameReported;
    /**
     * Kept so that a volume set with no player, or before prepare, is applied to the next
     * MediaPlayer as well.
     */
    float volume = 1f;
    /**
     * Built from a TextureView's texture. It is released here when replaced and on release.
     */
    Surface surface;
    /**
     * Remembered with its callback so release can unregister the callback from the SurfaceView's
     * holder.
     */
    SurfaceHolder callbackHolder;
    SurfaceHolder.Callback surfaceCallback;
    OnPlayerStateChangeListener stateListener;
    OnFirstFrameListener firstFrameListener;
    OnProgressListener progressListener;
    OnBufferingListener bufferingListener;
    OnErrorListener errorListener;
    OnVideoSizeChangedListener sizeListener;

    public VideoPlayerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void prepare(String videoUrl, View videoView) {
        try {
            // Replaces any earlier player instead of leaving it alive; when one existed, this also
            // reports RELEASE to the state listener.
            release();
            firstFrameReported = false;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            File cached = FileCache.getCacheFile(videoUrl);
            // Plays the local file when FileCache returns one that exists on disk. A null result
            // and a missing file both fall back to streaming the URL.
            mediaPlayer.setDataSource(cached != null && cached.exists() ? cached.getAbsolutePath() : videoUrl);
            // Applies the stored volume, because each new MediaPlayer starts at its own default
            // level.
            mediaPlayer.setVolume(volume, volume);
            // Binds a surface before prepareAsync if the view already has one; otherwise the
            // callbacks registered there bind it later.
            attachSurface(videoView);
            // Returns at once; onPrepared arrives later and starts playback if startWhenPrepared
            // still holds.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any exception during setup, such as from setDataSource, goes to the error listener
            // as a prepare crash and is not thrown.
            fail(Const.ERROR_TYPE_PLAYER_CRASH, Const.ERROR_PLAYER_EXTRA_CRASH_PREPARE, String.valueOf(e));
        }
    }

    /**
     * Only SurfaceView and TextureView are handled; any other view leaves the player without a
     * display.
     */
    void attachSurface(View view) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            surfaceCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    // Reads the current field, so a surface created after release does nothing and
                    // one created after a new prepare goes to the new player.
                    if (mediaPlayer != null) {
                        mediaPlayer.setDisplay(surfaceHolder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                }
            };
            callbackHolder = holder;
            holder.addCallback(surfaceCallback);
            // A surface that already exists was created before the callback was added, so
            // surfaceCreated would not be called for it; it is bound directly.
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                mediaPlayer.setDisplay(holder);
            }
        } else if (view instanceof TextureView) {
            TextureView textureView = (TextureView) view;
            // Same case for a TextureView whose texture is already available; the listener below
            // covers textures that arrive later.
            if (textureView.getSurfaceTexture() != null) {
                useSurface(textureView.getSurfaceTexture());
            }
            // setSurfaceTextureListener replaces any listener the TextureView had before.
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    if (mediaPlayer != null) {
                        useSurface(texture);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    // Returning true leaves releasing the SurfaceTexture to the TextureView.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
        }
    }

    /**
     * Points the player at the new Surface before releasing the old one, so the player is not left
     * holding a released surface.
     */
    private void useSurface(SurfaceTexture texture) {
        Surface old = surface;
        surface = new Surface(texture);
        mediaPlayer.setSurface(surface);
        if (old != null) {
            old.release();
        }
    }

    @Override
    public void start() {
        // Recorded before the early return, so a start that comes before preparation takes effect
        // in onPrepared.
        startWhenPrepared = true;
        // Also returns when already playing, so repeated calls neither report STARTED again nor
        // start a second progress loop.
        if (mediaPlayer == null || !prepared || mediaPlayer.isPlaying()) {
            return;
        }
        try {
            mediaPlayer.start();
            state(PlayState.STARTED);
            // Removing before posting keeps at most one progress task queued; the first report
            // comes one interval after start.
            handler.removeCallbacks(progressTask);
            handler.postDelayed(progressTask, PROGRESS_INTERVAL_MS);
        } catch (Exception e) {
            fail(Const.ERROR_TYPE_PLAYER_CRASH, Const.ERROR_PLAYER_EXTRA_CRASH_START, String.valueOf(e));
        }
    }

    @Override
    public void pause() {
        // Cleared before the early return, so a pause that comes before onPrepared keeps the video
        // from starting on its own.
        startWhenPrepared = false;
        if (mediaPlayer == null || !prepared || !mediaPlayer.isPlaying()) {
            return;
        }
        try {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
            state(PlayState.PAUSED);
        } catch (Exception e) {
            fail(Const.ERROR_TYPE_PLAYER_CRASH, Const.ERROR_PLAYER_EXTRA_CRASH_PAUSE, String.valueOf(e));
        }
    }

    @Override
    public void seekTo(long pos) {
        try {
            if (mediaPlayer != null && prepared) {
                // MediaPlayer takes an int, so the millisecond position is narrowed;
                // Integer.MAX_VALUE ms is about 24.8 days.
                mediaPlayer.seekTo((int) pos);
            }
        } catch (Exception e) {
            fail(Const.ERROR_TYPE_PLAYER_CRASH, Const.ERROR_PLAYER_EXTRA_CRASH_SEEK_TO, String.valueOf(e));
        }
    }

    @Override
    public long getDuration() {
        // Answers 0 before preparation instead of querying the player, so callers can poll from
        // the moment prepare is called.
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0L;
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0L;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public void release() {
        // Cancels the progress loop first, even when there is no player.
        handler.removeCallbacks(progressTask);
        MediaPlayer player = mediaPlayer;
        if (player == null) {
            return;
        }
        // The field and prepared are cleared before the player is released, so the surface
        // callbacks and reportProgress see no player from here on.
        mediaPlayer = null;
        prepared = false;
        try {
            // A failing release is only logged, so the surface and holder cleanup below still
            // runs.
            player.release();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayerImpl] release Failed: " + e);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (callbackHolder != null) {
            callbackHolder.removeCallback(surfaceCallback);
            callbackHolder = null;
        }
        // Reported only when a player existed; the early return above reports nothing.
        state(PlayState.RELEASE);
    }

    @Override
    public void setVolume(float volume) {
        // Stored even when no player exists yet, so prepare applies it to the next one.
        this.volume = volume;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            }
        } catch (Exception e) {
            fail(Const.ERROR_TYPE_PLAYER_CRASH, Const.ERROR_PLAYER_EXTRA_CRASH_VOLUME, String.valueOf(e));
        }
    }

    @Override
    public void setOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setOnFirstFrameListener(OnFirstFrameListener listener) {
        firstFrameListener = listener;
    }

    @Override
    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void setOnBufferingListener(OnBufferingListener listener) {
        bufferingListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Starts playback only if start was the latest request, or if neither start nor pause has
        // been called since construction.
        if (startWhenPrepared) {
            start();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only the first rendering-start event after each prepare reaches the listener; later ones
        // are ignored.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && !firstFrameReported) {
            firstFrameReported = true;
            if (firstFrameListener != null) {
                firstFrameListener.onFirstFrame(this);
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            state(PlayState.BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mp.isPlaying()) {
            state(PlayState.STARTED);
        }
        // False tells MediaPlayer that the info event was not consumed.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        // A final report with position equal to duration, for example (30000, 30000) for a
        // 30-second clip, covers the last stretch after the most recent periodic report, which may
        // have come up to 200 ms earlier.
        if (progressListener != null && prepared) {
            progressListener.onProgressChanged(this, mp.getDuration(), mp.getDuration());
        }
        state(PlayState.COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressTask);
        // MediaPlayer's extra value becomes the error code, and its what value becomes part of the
        // message.
        fail(Const.ERROR_TYPE_PLAYER_CRASH, extra, "MediaPlayer error " + what);
        // True marks the error as handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (sizeListener != null) {
            sizeListener.onVideoSizeChanged(this, width, height);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (bufferingListener != null) {
            bufferingListener.onBufferingUpdated(this, percent);
        }
    }

    /**
     * Ends the loop by not reposting once the player is gone, unprepared or no longer playing, for
     * example after completion.
     */
    void reportProgress() {
        MediaPlayer player = mediaPlayer;
        if (player == null || !prepared || !player.isPlaying()) {
            return;
        }
        if (progressListener != null) {
            progressListener.onProgressChanged(this, player.getCurrentPosition(), player.getDuration());
        }
        // Reposts whether or not a listener is set, so a listener added later starts receiving
        // reports.
        handler.postDelayed(progressTask, PROGRESS_INTERVAL_MS);
    }

    void state(PlayState state) {
        if (stateListener != null) {
            stateListener.onStateChanged(this, state);
        }
    }

    void fail(int type, int code, String message) {
        // Each failure is logged before the listener is called; with no error listener it is only
        // logged.
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayerImpl] error " + type + "/" + code + ": " + message);
        if (errorListener != null) {
            errorListener.onError(this, type, code, message);
        }
    }
}
