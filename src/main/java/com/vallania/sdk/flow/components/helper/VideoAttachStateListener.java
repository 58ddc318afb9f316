/*
 * Ties a VideoVisibilityPresenter to its view's window attachment. On attach it registers the
 * presenter's scroll listener and schedules a visibility check. On detach it reports a pause if
 * the video was playing, then unregisters the listener.
 */
package com.vallania.sdk.flow.components.helper;

import android.view.View;

import com.vallania.sdk.flow.components.video.VideoStartTracker;


/** Adds/removes the presenter's scroll listener on attach/detach and pauses playback on detach. */
public final class VideoAttachStateListener implements View.OnAttachStateChangeListener {
    public final VideoVisibilityPresenter presenter;

    public VideoAttachStateListener(VideoVisibilityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override public final void onViewAttachedToWindow(View v) {
        presenter.addScrollListener(v);
        presenter.scheduleCheck();
    }

    @Override public final void onViewDetachedFromWindow(View v) {
        VideoVisibilityPresenter presenter = this.presenter;
        try {
            VideoStartTracker tracker = presenter.videoPresenter;
            if (tracker != null && presenter.isPlaying) {
                // isPlaying is cleared before reporting the pause, so the next visibility check
                // after reattaching reports a fresh start.
                presenter.isPlaying = false;
                tracker.trackVideoPause();
            }
        } catch (Exception ignored) {
        }
        // This step sits outside the try, so the listener is removed even when pause tracking
        // throws.
        this.presenter.removeScrollListener(v);
    }
}
