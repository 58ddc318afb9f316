/*
 * A FrameLayout that reports the first time it is visible enough. Attaching to a window registers
 * a VisibilityPreDrawListener, which calls isViewVisible before each frame. Detaching, or the
 * first successful check, removes that listener. visibleReported is never reset here, so each
 * instance calls its listener at most once. destroyWithSource either hands a tagged
 * BannerBaseComponent a new banner load or posts a banner_destroy tracking event.
 */
package com.vallania.sdk.flow.components.banner;

import com.vallania.sdk.base.common.LogMessages;
import android.content.Context;
import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingHolder;
import com.vallania.sdk.flow.components.BannerBaseComponent;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

public final class VisibilityTrackingView extends FrameLayout {

    public VisibilityTrackingView(Context context) {
        super(context);
    }

    /**
     * Set by the pre-draw listener; after a re-attach the new listener sees it and only logs.
     */
    public boolean visibleReported = false;

    /**
     * Non-null exactly while a listener is registered; onAttachedToWindow uses it to avoid adding
     * a second one.
     */
    public VisibilityPreDrawListener preDrawListener;

    // Callback
    public OnBecameVisibleListener listener;

    /**
     * Read and cleared by destroyWithSource, which treats a BannerBaseComponent here as the owner
     * to reload.
     */
    public Object tag;

    public Object getDravivanTag() {
        return tag;
    }

    public void setDravivanTag(Object tag) {
        this.tag = tag;
    }

    public void setOnBecameVisibleListener(OnBecameVisibleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (preDrawListener != null) {
                VallaniaLog.log(
                        VallaniaLog.AdLogEvent.CUSTOM,
                        "    >> [VisibilityTrackingView] startVisibilityTracking - checking in progress");
            } else {
                ViewTreeObserver observer = getViewTreeObserver();
                // A dead observer cannot take listeners, so tracking stays off until the next
                // attach; nothing retries.
                if (!observer.isAlive()) {
                    VallaniaLog.log(
                            VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> [VisibilityTrackingView] startVisibilityTracking - observer is not alive, return"
                    );
                } else {
                    preDrawListener = new VisibilityPreDrawListener(this);
                    VallaniaLog.log(
                            VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> [VisibilityTrackingView] startVisibilityTracking - start checking"
                    );
                    observer.addOnPreDrawListener(preDrawListener);
                }
            }
        } catch (Exception e) {
            String msg = LogMessages.concat(
                    "    >> [VisibilityTrackingView] stopVisibilityTracking, exception = ", e);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, msg);
        }

        // Logged even when registration was skipped above.
        VallaniaLog.log(
                VallaniaLog.AdLogEvent.CUSTOM,
                "    >> [VisibilityTrackingView] onAttachedToWindow - started tracking");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopVisibilityTracking();
        VallaniaLog.log(
                VallaniaLog.AdLogEvent.CUSTOM,
                "    >> [VisibilityTrackingView] onDetachedFromWindow - stopped tracking");
    }

    public void stopVisibilityTracking() {
        try {
            if (preDrawListener != null) {

                // The observer is fetched again and used only if alive. The field is cleared
                // either way so a later attach can register again.
                ViewTreeObserver observer = getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(preDrawListener);
                }
                preDrawListener = null;
            }
        } catch (Exception e) {
            String msg = LogMessages.concat(
                    "    >> [VisibilityTrackingView] stopVisibilityTracking, exception = ", e);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, msg);
        }
    }

    public boolean isViewVisible() {
        try {
            // isShown is false when this view or any ancestor is not VISIBLE, or when the view is
            // not in a window.
            if (!isShown()) {
                VallaniaLog.log(
                        VallaniaLog.AdLogEvent.CUSTOM,
                        "    >> [VisibilityTrackingView] isViewVisible - view is not shown, return false");
                return false;
            }

            if (!isAttachedToWindow()) {
                VallaniaLog.log(
                        VallaniaLog.AdLogEvent.CUSTOM,
                        "    >> [VisibilityTrackingView] isViewVisible - view is not attach to window, return false");
                return false;
            }

            // The threshold is a fraction compared with getVisibleRate. For example, at 0.5 a
            // 100x200 view showing 100x120 gives 12000/20000 = 0.6, which counts as visible. A
            // threshold of 0 or less skips the area check, and any exception returns false.
            double visiblePercent = AdTypeSettingHolder.INSTANCE.getBannerSetting().visibilityThreshold;
            if (visiblePercent <= 0) {
                VallaniaLog.log(
                        VallaniaLog.AdLogEvent.CUSTOM,
                        "    >> [VisibilityTrackingView] isViewVisible - view visible check disabled, return true");
                return true;
            }

            float visibleRate = getVisibleRate();

            return visibleRate >= visiblePercent;
        } catch (Exception e) {
            String msg = LogMessages.concat(
                    "    >> [VisibilityTrackingView] isViewVisible, exception = ", e);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, msg);
        }

        return false;
    }

    public float getVisibleRate() {
        try {
            Rect visibleRect = new Rect();
            // getGlobalVisibleRect returns false when the view is fully clipped or off screen,
            // which counts as 0 visible.
            if (!getGlobalVisibleRect(visibleRect)) {
                return 0.0F;
            }

            int viewArea = getWidth() * getHeight();
            // A zero-sized view would divide by zero below, so it is reported as 0 visible.
            if (viewArea == 0) {
                VallaniaLog.log(
                        VallaniaLog.AdLogEvent.CUSTOM,
                        "    >> [VisibilityTrackingView] calVisibleRate, viewArea is 0, return 0");
                return 0.0F;
            }

            int visibleArea = visibleRect.width() * visibleRect.height();
            // The float cast avoids integer division, which would give 0 for every partly visible
            // view.
            float visibleRate = (float) visibleArea / viewArea;

            String msg = String.format(
                    "    >> [VisibilityTrackingView] calVisibleRate, visibleRatio = %s",
                    visibleRate);

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, msg);

            return visibleRate;
        } catch (Exception e) {
            String msg = LogMessages.concat(
                    "    >> [VisibilityTrackingView] calVisibleRate, exception = ", e);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, msg);
        }

        return 0;
    }

    public void destroyWithSource(String destroyFrom) {
        // The tag is cleared before it is used, so a second call falls through to trackDestroy.
        Object object = getDravivanTag();
        setDravivanTag(null);
        if (object instanceof BannerBaseComponent) {
            BannerBaseComponent unit = (BannerBaseComponent) object;
            // The children are removed before the component loads a new banner, passing on the
            // destroy source.
            removeAllViews();
            unit.loadBanner(destroyFrom);
        } else {
            trackDestroy(destroyFrom);
        }
    }

    private void trackDestroy(String from) {
        try {
            // Posts a banner_destroy event that carries the source in destroy_from; a failure is
            // only logged.
            TrackManager.getInstance().postEvent(
                    new TrackEventData(null, "banner_destroy")
                            .addExtra("destroy_from", from));
        } catch (Exception e) {
            String msg = LogMessages.concat(
                    "    >> [BannerTrackerHelper] trackDestroy Failed: ",
                    e
            );
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, msg);
        }
    }
}
