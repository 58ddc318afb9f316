/*
 * Pre-draw hook that a VisibilityTrackingView registers on its view tree. Before each frame it
 * asks the view whether it passes the visibility test. On the first pass it marks the view as
 * reported, notifies the view's listener once and unregisters itself. It always lets the frame
 * draw.
 */
package com.vallania.sdk.flow.components.banner;

import com.vallania.sdk.base.common.LogMessages;
import android.view.ViewTreeObserver;

import com.vallania.sdk.base.common.logging.VallaniaLog;

public final class VisibilityPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final VisibilityTrackingView visibilityView;

    public VisibilityPreDrawListener(VisibilityTrackingView view) {
        this.visibilityView = view;
    }

    @Override
    public boolean onPreDraw() {
        VisibilityTrackingView view = visibilityView;
        try {
            // Once reported, later frames only log, so the listener is never called twice for the
            // same view.
            if (view.visibleReported) {
                VallaniaLog.log(
                        VallaniaLog.AdLogEvent.CUSTOM,
                        "    >> [VisibilityTrackingView] handleOnPreDraw - triggered visible callback");
                return true;
            }
            if (view.isViewVisible()) {
                view.visibleReported = true;
                VallaniaLog.log(
                        VallaniaLog.AdLogEvent.CUSTOM,
                        "    >> [VisibilityTrackingView] View became visible");
                OnBecameVisibleListener listener = view.listener;
                if (listener != null) {
                    listener.onBecameVisible();
                }
                // Removes this listener from the observer and clears the view's field, so the next
                // attach can register a fresh one.
                view.stopVisibilityTracking();
            }
        } catch (Exception e) {
            String msg = LogMessages.concat(
                    "    >> [VisibilityTrackingView] handleOnPreDraw, exception = ", e);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, msg);
        }
        // Returning true lets the frame draw; false would cancel it.
        return true;
    }
}
