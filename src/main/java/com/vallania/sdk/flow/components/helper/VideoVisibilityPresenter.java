package com.vallania.sdk.flow.components.helper;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.video.VideoStartTracker;


/**
 * Visibility detection and video start/pause dispatch for a view.
 *
 * <p>Holds references to a {@code View} (for visibility checks) and a
 * {@link VideoStartTracker} (to start/pause the video). Detection logic triggers a
 * start when the view becomes visible, and a pause when it becomes
 * fully hidden after having been playing.</p>
 */
public final class VideoVisibilityPresenter {

    @NonNull public final View view;

    public final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable public ViewTreeObserver.OnScrollChangedListener scrollListener;
    public boolean isPlaying = false;
    @Nullable public VideoStartTracker videoPresenter;
    public long lastCheckTime = 0;
    public final Runnable checkRunnable = this::checkVisibility;

    /**
     * @param view     The view whose visibility is monitored.
     * @param presenter VideoStartTracker used to start / pause the video.
     */
    public VideoVisibilityPresenter(@NonNull View view, @Nullable VideoStartTracker presenter) {
        this.view = view;
        this.videoPresenter = presenter;
        initVisibilityDetection(view);
    }

    // ------------------------------------------------------------------
    //  Internals
    // ------------------------------------------------------------------

    /** Evaluate visibility and dispatch start/pause to the VideoStartTracker. */
    public final void checkVisibility() {
        try {
            if (view == null || videoPresenter == null) return;

            float visibility = calculateVisibility();
            boolean isViewed = visibility > 0;

            if (isViewed && !isPlaying) {
                isPlaying = true;
                videoPresenter.trackVideoStart();
            } else if (!isViewed && isPlaying) {
                isPlaying = false;
                VideoStartTracker tracker = videoPresenter;
                tracker.trackVideoPause();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * @return View visibility in [0,1] — 0 when fully hidden, > 0 when visible.
     */
    private float calculateVisibility() {
        try {
            if (!view.isShown()) {
                return 0f;
            }

            Rect rect = new Rect();
            boolean visible = view.getGlobalVisibleRect(rect);
            if (!visible) {
                return 0f;
            }

            int visibleArea = rect.width() * rect.height();
            int totalArea = view.getWidth() * view.getHeight();
            if (totalArea <= 0) {
                return 0f;
            }

            return (float) visibleArea / totalArea;

        } catch (Exception e) {
            return 0f;
        }
    }

    public final void initVisibilityDetection(@Nullable View view) {
        if (view == null) return;
        try {
            this.scrollListener = this::scheduleCheck;
            View.OnAttachStateChangeListener attachListener = new VideoAttachStateListener(this);
            view.addOnAttachStateChangeListener(attachListener);
            if (view.isAttachedToWindow()) {
                attachListener.onViewAttachedToWindow(view);
            }
        } catch (Exception ignored) {
        }
    }

    /** Defer check via {@link #checkRunnable} to avoid scroll-event spam. */
    public final void scheduleCheck() {
        try {
            if (checkRunnable != null) {
                handler.removeCallbacks(checkRunnable);
                handler.postDelayed(checkRunnable, 100);
            }
            long now = System.currentTimeMillis();
            if (now - lastCheckTime >= 100) {
                lastCheckTime = now;
                handler.post(this::checkVisibility);
            }
        } catch (Exception ignored) {
        }
    }

    public final void addScrollListener(@NonNull View v) {
        try {
            ViewTreeObserver observer = v.getViewTreeObserver();
            if (observer.isAlive() && scrollListener != null) {
                observer.addOnScrollChangedListener(scrollListener);
            }
        } catch (Exception ignored) {
        }
    }

    public final void removeScrollListener(@NonNull View v) {
        try {
            ViewTreeObserver observer = v.getViewTreeObserver();
            if (observer.isAlive() && scrollListener != null) {
                observer.removeOnScrollChangedListener(scrollListener);
            }
        } catch (Exception ignored) {
        }
    }
}
