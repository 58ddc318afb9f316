package com.vallania.sdk.flow.components.video.template.hybrid;

import com.vallania.sdk.base.common.LogMessages;
import android.os.SystemClock;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.ComponentState;
import com.vallania.sdk.flow.components.video.PresenterRef;
import com.vallania.sdk.flow.components.video.VideoPlayPresenter;
import com.vallania.sdk.flow.context.ComponentContext;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives the reward and close countdowns of web-only templates.
 * <p>
 * There is no native player: the HTML content reports its playback through
 * lifecycle events. Each countdown can be held while scenes are pending and
 * resumed once they are dispatched.
 */
public final class WebOnlyPlaybackController {

    /* ------------------------------------------------------------------ */
    /*  Collaborators & shared state                                       */
    /* ------------------------------------------------------------------ */

    public final PresenterRef adHost;

    public final CountdownTimer progressTimer;
    public final CountdownTimer idleTimer;

    /** Set once the ad fell back from the page: lifecycle events and countdown starts are then ignored. */
    public boolean fallbackActive;
    public boolean fallbackHandled;
    /** Whether the fallback was already reported as a show error. */
    public final AtomicBoolean fallbackReported = new AtomicBoolean(false);

    /** Set once the close countdown has been cleared. */
    public boolean closed;

    public final AtomicBoolean playbackStarted = new AtomicBoolean(false);
    public final AtomicBoolean videoStarted   = new AtomicBoolean(false);
    public final AtomicBoolean videoCompleted = new AtomicBoolean(false);

    /** Set while the activity is paused: a countdown that starts then waits for its resume. */
    public boolean lifecyclePaused;
    public boolean released;

    /* ------------------------------------------------------------------ */
    /*  Construction                                                       */
    /* ------------------------------------------------------------------ */

    /**
     * @param host back-reference to the owning web-only presenter.
     */
    public WebOnlyPlaybackController(PresenterRef host) {
        this.adHost = host;
        this.progressTimer = new CountdownTimer(new CountdownListener(this));
        this.idleTimer = new CountdownTimer(new PlaybackStateListener(this));
    }

    /* ------------------------------------------------------------------ */
    /*  Public API                                                         */
    /* ------------------------------------------------------------------ */

    /**
     * Handles a lifecycle event reported by the web content.
     *
     * @param lifecycle lifecycle identifier reported by the JS layer
     *                  (e.g. {@code videoStart}, {@code videoComplete}).
     */
    public final void notifyLifecycle(String lifecycle) {
        try {
            if (released || fallbackActive) return;
            if (lifecycle == null) return;
            if ("videoStart".equals(lifecycle)) {
                // latch the start once
                videoStarted.compareAndSet(false, true);
                return;
            }
            if ("videoComplete".equals(lifecycle)) {
                if (videoCompleted.compareAndSet(false, true)) {
                    ComponentContext ctx2 = adHost.presenter.context;
                    ComponentState bus = ctx2 != null ? ctx2.componentState : null;
                    if (bus != null) bus.dispatch("onVideoComplete", null);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [WebOnlyPlaybackController] notifyLifecycle Failed: ", e));
        }
    }

    /* ------------------------------------------------------------------ */
    /*  Countdown helpers                                                  */
    /* ------------------------------------------------------------------ */

    /** Starts the reward countdown for reward ads, unless it already runs or has finished. */
    public final void startProgressTimer() {
        try {
            if (released || fallbackActive) return;
            if (progressTimer.running || progressTimer.finished) return;
            AdResponse reqs = adHost.presenter.adResponse;
            if (reqs == null || !reqs.isRewardAdType()) return;

            // Under the hybrid reward policy the countdown text is cleared and no timer starts
            boolean useHybridReward = HybridAdPolicy.isHybridRewardEnabled(adHost.presenter.adResponse);
            if (useHybridReward) {
                adHost.presenter.countdownState.rewardVisible = false;
                adHost.presenter.countdownState.rewardText = "";
                adHost.presenter.refreshOverlayState();
                return;
            }

            AdResponse latest = adHost.presenter.adResponse;
            int baseTime = latest != null ? latest.getRewardTime() : 0;
            if (baseTime > 0) {
                adHost.presenter.rewardCountdown = baseTime;
                if (adHost.presenter.rewardTime <= 0) adHost.presenter.rewardTime = baseTime;
                // Show skip button with countdown text during reward countdown
                adHost.presenter.countdownState.rewardVisible = true;
                adHost.presenter.countdownState.rewardText = VideoPlayPresenter.formatRewardTime(baseTime);
                adHost.presenter.refreshOverlayState();
            }
            // Start held by the LIFECYCLE scene while the activity is paused
            HybridSceneType trigger = lifecyclePaused ? HybridSceneType.LIFECYCLE : null;
            
            progressTimer.start(Math.max(0, baseTime) * 1000L, trigger);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [WebOnlyPlaybackController] startProgressTimer Failed: ", e));
        }
    }

    /**
     * The ad's impression: starts the close countdown from the presenter's configured countdown,
     * unless it already runs, has finished or was cleared.
     */
    public final void onImpression() {
        try {
            if (released || fallbackActive) return;
            if (closed || idleTimer.running || idleTimer.finished) return;
            int total = adHost.presenter.totalCountdown > 0 ? adHost.presenter.totalCountdown : adHost.presenter.countdown;
            int onScreen = Math.max(0, total);
            // Start held by the LIFECYCLE scene while the activity is paused
            HybridSceneType trigger = lifecyclePaused ? HybridSceneType.LIFECYCLE : null;
            idleTimer.start(onScreen * 1000L, trigger);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [WebOnlyPlaybackController] onImpression Failed: ", e));
        }
    }

    public final void resumeFor(HybridSceneType scene) {
        if (released) return;
        if (!adHost.presenter.rewardGranted) progressTimer.resume(scene);
        if (!closed && !adHost.presenter.countdownState.closeVisible) idleTimer.resume(scene);
    }

    public final void pauseFor(HybridSceneType scene) {
        // Hold each running timer while scenes are pending; the first pending scene records when the hold began
        if (released) return;
        if (!adHost.presenter.rewardGranted) {
            CountdownTimer reward = progressTimer;
            if (reward.running && !reward.finished) {
                boolean wasEmpty = reward.pauseReasons.isEmpty();
                reward.pauseReasons.add(scene);
                reward.handler.removeCallbacks(reward.tickRunnable);
                if (wasEmpty) {
                    reward.pausedAt = SystemClock.elapsedRealtime();
                }
            }
        }
        if (!closed && !adHost.presenter.countdownState.closeVisible) {
            CountdownTimer close = idleTimer;
            if (close.running && !close.finished) {
                boolean wasEmpty = close.pauseReasons.isEmpty();
                close.pauseReasons.add(scene);
                close.handler.removeCallbacks(close.tickRunnable);
                if (wasEmpty) {
                    close.pausedAt = SystemClock.elapsedRealtime();
                }
            }
        }
    }

    public final void clearCloseCountdown() {
        try {
            if (released) return;
            closed = true;
            idleTimer.cancel();
            adHost.presenter.showCloseButton();
            adHost.presenter.refreshOverlayState();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [WebOnlyPlaybackController] clearCloseCountdown Failed: ", e));
        }
    }
}
