/*
 * Static helpers for ad views: binding click handling either as a standard click listener or
 * through raw touch detection, throttling repeated clicks per ad id, and showing or removing a
 * full-size loading spinner inside a container. handleAdClick applies the throttle, then hands
 * accepted clicks to AdClickHandler, which calls needShowLoading and showLoadingView. Click times
 * live in one shared static map that clearClickRecord resets per ad. Settings are read from
 * AppSettingHolder; needShowLoading and showLoadingView turn any failure there into false.
 */
package com.vallania.sdk.flow.components.helper;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.vallania.sdk.base.common.ErrorCodeMessage;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.model.config.ClickApiConfig;
import com.vallania.sdk.base.network.AdResponse;

import java.util.concurrent.ConcurrentHashMap;

public abstract class AdViewUtils {
    /**
     * Holds the last accepted click time per ad id, in elapsedRealtime milliseconds. Both methods
     * that touch it lock the map, so the check-then-put in handleAdClick acts as one step.
     */
    public static final ConcurrentHashMap<String, Long> lastClickTimes = new ConcurrentHashMap<>();

    /**
     * Does nothing when either argument is null. Both wrappers pass the bound view, not the
     * event's view, to the listener.
     */
    public static void bindClickListener(android.view.View.OnClickListener listener, android.view.View view) {
        if (view != null && listener != null) {
            int viewClickType = AppSettingHolder.instance.response.viewClickType;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat(viewClickType, " viewClickType="));
            // A value of 1 selects the standard OnClickListener; any other value routes clicks
            // through TouchClickDetector, which fires on touch-up inside the view bounds.
            if (viewClickType == 1) {
                view.setOnClickListener(new ViewClickWrapper(listener, view));
            } else {
                bindTouchClick(view, new TouchClickWrapper(listener, view));
            }
        }
    }

    public static void hideLoadingView(View loadingContainer) {
        try {
            if (loadingContainer != null && (loadingContainer instanceof android.view.ViewGroup)) {
                android.view.ViewGroup container = (android.view.ViewGroup) loadingContainer;
                View child = container.getChildAt(0);
                // The spinner's pending hideRunnable is cancelled before removal, so the delayed
                // task posted by showLoadingView no longer runs.
                if (child instanceof com.vallania.sdk.base.common.view.LoadingView) {
                    com.vallania.sdk.base.common.view.LoadingView loadingView = (com.vallania.sdk.base.common.view.LoadingView) child;
                    loadingView.removeCallbacks(loadingView.hideRunnable);
                    ViewParent parent = loadingView.getParent();
                    if (parent != null && parent instanceof ViewGroup) {
                        ViewGroup parentGroup = (ViewGroup) parent;
                        parentGroup.removeView(loadingView);
                        if (parentGroup.getChildCount() == 0) {
                            parentGroup.setVisibility(8);
                        }
                    }
                }
                // Every child is cleared and the container is set GONE (8) whether or not a
                // spinner was found.
                container.removeAllViews();
                container.setVisibility(8);
            }
        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> handleLoadingFinish, Failed: ", th));
        }
    }

    public static void bindTouchClick(View view, final TouchClickWrapper listener) {
        TouchUpListener touchUpListener = (v, x, y) -> {
            if (listener != null) {
                listener.onClick(v);
            }
        };
        // The single-element arrays are mutable holders for press state and down coordinates,
        // shared with the detector across events; they start unpressed at (-1, -1).
        final boolean[] pressed = {false};
        final float[] downX = {-1.0f};
        final float[] downY = {-1.0f};
        view.setOnTouchListener(new TouchClickDetector(pressed, downX, downY, touchUpListener));
    }

    /**
     * Uses the same detector as bindTouchClick but gives the caller's listener the down
     * coordinates. A null view or listener binds nothing.
     */
    public static void bindTouchListener(final View view, TouchUpListener listener) {
        if (view != null && listener != null) {
            final boolean[] pressed = {false};
            final float[] downX = {-1.0f};
            final float[] downY = {-1.0f};
            view.setOnTouchListener(new TouchClickDetector(pressed, downX, downY, listener));
        }
    }

    /**
     * Forgets the last click for this ad so its next click passes the throttle at once; null
     * responses and empty ids are ignored.
     */
    public static void clearClickRecord(AdResponse response) {
        if (response != null && !TextUtils.isEmpty(response.getId())) {
            synchronized (lastClickTimes) {
                lastClickTimes.remove(response.getId());
            }
        }
    }

    /**
     * A null response does nothing, and the callback is not called.
     */
    public static void handleAdClick(AdResponse response, android.view.View view, ClickResultCallback callback) {
        if (response != null) {
            VallaniaLog.AdLogEvent event = VallaniaLog.AdLogEvent.CUSTOM;
            VallaniaLog.log(event, "    >> handleAdClick, start");
            AdClickHandler handler = new AdClickHandler(response, view, callback);
            try {
                int clickInterval = response.getClickIntervalMs();
                String adId = response.getId();
                // Throttling applies only with a positive interval and a non-empty id. Example:
                // interval 1000 and last accepted click at 5000. A click at 5600 gives 600 < 1000
                // and is dropped with no callback; one at 6200 is accepted and becomes the new
                // timestamp. A blocked click does not move the timestamp.
                if (clickInterval > 0 && !TextUtils.isEmpty(adId)) {
                    long now = SystemClock.elapsedRealtime();
                    synchronized (lastClickTimes) {
                        Long lastTime = lastClickTimes.get(adId);
                        if (lastTime != null && now - lastTime < ((long) clickInterval)) {
                            VallaniaLog.log(event, "blockQuickClick，Invalid click，click too soon after the previous click. adId=" + adId + ", clickIntervalMs=" + clickInterval);
                            return;
                        }
                        lastClickTimes.put(adId, now);
                    }
                }
                VallaniaLog.log(event, "blockQuickClick，Valid click, callback immediately.");
                handler.onResult(false);
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> blockQuickClick Failed: ", e));
            }
        }
    }

    /**
     * Returns true only for a ViewGroup container, a loading timeout longer than the plain
     * redirect timeout, and ad type "reward", "interstitial-video" or "interstitial-banner". A
     * null adType makes equals throw, and the catch turns that into false.
     */
    public static boolean needShowLoading(android.view.View view, String adType) {
        try {
            if (view == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> needShowLoading, loadingContainer is null, return false ");
                return false;
            } else if (!(view instanceof android.view.ViewGroup)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> needShowLoading, loadingContainer is not a ViewGroup, return false ");
                return false;
            } else {
                ClickApiConfig clickApiConfig = AppSettingHolder.instance.response.sdkConfig.clickApiConfig;
                // Example: redirectTimeOut 3000 with redirectTimeOutWithLoading 3000 shows no
                // loading; 5000 against 3000 allows it.
                if (clickApiConfig.redirectTimeOutWithLoading <= clickApiConfig.redirectTimeOut) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> needShowLoading, redirectTimeOutWithLoading is equal or less redirectTimeOut, return false ");
                    return false;
                } else if (!adType.equals("reward") && !adType.equals("interstitial-video")) {
                    if (!adType.equals("interstitial-banner")) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> needShowLoading, return false, adType = " + adType);
                        return false;
                    }
                }
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> needShowLoading, return true, adType = " + adType);
                return true;
            }
        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> needShowLoading, return false, Failed: ", th));
            return false;
        }
    }

    /**
     * Replaces any existing spinner, adds a new one that fills the container, and makes the
     * container VISIBLE (0). Returns false for null, for a non-ViewGroup, or on any failure.
     */
    public static boolean showLoadingView(View loadingContainer) {
        if (loadingContainer == null) {
            return false;
        }
        try {
            if (!(loadingContainer instanceof android.view.ViewGroup)) {
                return false;
            }
            hideLoadingView(loadingContainer);
            com.vallania.sdk.base.common.view.LoadingView loadingSpinner = new com.vallania.sdk.base.common.view.LoadingView(loadingContainer.getContext());
            loadingSpinner.setLayoutParams(new android.view.ViewGroup.LayoutParams(-1, -1));
            ((android.view.ViewGroup) loadingContainer).addView(loadingSpinner);
            loadingContainer.setVisibility(0);
            // The hideRunnable is scheduled one second past the loading timeout, for example 5000
            // + 1000 = 6000 ms. Removing it first keeps only one copy pending.
            int hideDelay = AppSettingHolder.instance.response.sdkConfig.clickApiConfig.redirectTimeOutWithLoading + 1000;
            loadingSpinner.removeCallbacks(loadingSpinner.hideRunnable);
            loadingSpinner.postDelayed(loadingSpinner.hideRunnable, hideDelay);
            return true;
        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> showLoadingView, Failed: ", th));
            return false;
        }
    }
}
