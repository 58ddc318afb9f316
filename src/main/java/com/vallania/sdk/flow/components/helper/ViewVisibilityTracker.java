/*
 * Fires a callback once when at least a given fraction of a view's area is on screen. start
 * registers an attach listener; while the view is attached, a pre-draw listener measures
 * visibility before each frame. The first check that passes sets visibleTriggered, removes both
 * listeners and calls onVisible. Nothing in this class clears visibleTriggered, so start,
 * bindPreDraw and performCheck return early after that.
 */
package com.vallania.sdk.flow.components.helper;

import com.vallania.sdk.base.common.LogMessages;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.vallania.sdk.base.common.logging.VallaniaLog;

public final class ViewVisibilityTracker {
    public final View view;
    public final VisibilityCallback callback;
    public final double minVisibleRate;
    public android.view.ViewTreeObserver.OnPreDrawListener preDrawListener;
    public ViewAttachListener attachListener;
    public boolean visibleTriggered = false;

    public ViewVisibilityTracker(View view, double minVisibleRate, VisibilityCallback callback) {
        this.view = view;
        this.minVisibleRate = minVisibleRate;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ViewVisibilityTracker] minVisibleRate = " + minVisibleRate);
        this.callback = callback;
        initListeners();
    }

    /**
     * Both listeners are created once, so the same instances can later be removed from the
     * observer and the view.
     */
    public void initListeners() {
        this.preDrawListener = () -> {
            performCheck();
            // Returning true lets the frame draw whether or not the view has passed.
            return true;
        };
        this.attachListener = new ViewAttachListener(this);
    }

    public void start() {
        try {
            if (this.visibleTriggered) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ViewVisibilityTracker] start - has triggered visible, return");
                return;
            }
            // A rate of zero or less means any exposure counts, so onVisible fires at once without
            // any listening.
            if (this.minVisibleRate <= 0.0d) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ViewVisibilityTracker] start - minVisibleRate <= 0, skip visibility check");
                this.visibleTriggered = true;
                if (this.callback != null) {
                    this.callback.onVisible();
                }
                return;
            }
            // The listener is registered even when the view is not yet attached, so checking
            // begins once the view joins a window.
            this.view.addOnAttachStateChangeListener(this.attachListener);
            if (this.view.isAttachedToWindow()) {
                bindPreDraw();
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ViewVisibilityTracker] start");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [ViewVisibilityTracker] start, Exception = ", e));
        }
    }

    /**
     * Removes both listeners but leaves visibleTriggered alone, so a later start resumes tracking
     * unless the view has already passed.
     */
    public void stop() {
        try {
            unbindPreDraw();
            this.view.removeOnAttachStateChangeListener(this.attachListener);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ViewVisibilityTracker] stop");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [ViewVisibilityTracker] stop, Exception = ", e));
        }
    }

    public void bindPreDraw() {
        try {
            if (this.visibleTriggered) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ViewVisibilityTracker] bindPreDraw - has triggered visible, return");
                return;
            }
            ViewTreeObserver observer = this.view.getViewTreeObserver();
            // A dead observer is skipped. Removing before adding keeps a single registration even
            // if attach fires more than once.
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(this.preDrawListener);
                observer.addOnPreDrawListener(this.preDrawListener);
            }
            // Checks once right away instead of waiting for the next frame.
            performCheck();
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ViewVisibilityTracker] bindPreDraw");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [ViewVisibilityTracker] bindPreDraw, Exception = ", e));
        }
    }

    public void unbindPreDraw() {
        try {
            ViewTreeObserver observer = this.view.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(this.preDrawListener);
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ViewVisibilityTracker] unbindPreDraw");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [ViewVisibilityTracker] unbindPreDraw, Exception = ", e));
        }
    }

    public void performCheck() {
        try {
            if (this.visibleTriggered) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ViewVisibilityTracker] performCheck - has triggered visible, return");
                return;
            }
            if (isViewVisible()) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ViewVisibilityTracker] performCheck - ViewVisible, finished");
                // The flag is set before stop and the callback, so a check re-entered from either
                // returns early.
                this.visibleTriggered = true;
                stop();
                if (this.callback != null) {
                    this.callback.onVisible();
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [ViewVisibilityTracker] performCheck, Exception = ", e));
        }
    }

    public boolean isViewVisible() {
        try {
            // The view must be shown, attached and at least partly on screen.
            if (this.view != null && this.view.isShown() && this.view.isAttachedToWindow()) {
                Rect rect = new Rect();
                if (this.view.getGlobalVisibleRect(rect)) {
                    // The rate is the visible rectangle's area over the full size. Example: a
                    // 300x250 view showing 300x125 gives 37500/75000 = 0.5, which passes a minimum
                    // of 0.5. Using long keeps large products from overflowing int.
                    long visibleArea = ((long) rect.width()) * ((long) rect.height());
                    long totalArea = ((long) this.view.getWidth()) * ((long) this.view.getHeight());
                    // An unmeasured view with zero width or height counts as not visible, which
                    // also avoids dividing by zero.
                    if (totalArea <= 0) {
                        return false;
                    }
                    double visibleRate = (((double) visibleArea) * 1.0d) / ((double) totalArea);
                    boolean isVisible = visibleRate >= this.minVisibleRate;
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ViewVisibilityTracker] isViewVisible, visibleRate = " + visibleRate + "   isVisible = " + isVisible);
                    return isVisible;
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [ViewVisibilityTracker] isViewVisible, Exception = ", e));
        }
        return false;
    }
}
