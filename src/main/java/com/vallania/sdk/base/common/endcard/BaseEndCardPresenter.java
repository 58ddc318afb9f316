/*
 * Adapts BannerCallback: click callbacks forward to the onAdClick and onEndCardClick hooks, render
 * loss and show failures forward to onRenderProcessGone and onShowFailed, and onError joins
 * onFailure. ready is set only by onReady and is cleared by each failure path; the remaining
 * callbacks do nothing here.
 */
package com.vallania.sdk.base.common.endcard;

import android.content.res.Resources;
import android.os.SystemClock;
import android.webkit.RenderProcessGoneDetail;

import com.vallania.sdk.base.common.banner.BannerCallback;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Companion;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackHelper;

/**
 * Listens to the web view of a companion's web end card: it loads while the video plays and is
 * ready once its page is; a failed load is tracked. EndCardPresenter, which shows the end card,
 * handles its clicks and failures.
 */
public class BaseEndCardPresenter implements BannerCallback {

    public final Companion companion;
    public final AdResponse adResponse;
    public final ComponentContext context;
    /**
     * Volatile, so a write from one thread is seen by readers on another.
     */
    public volatile boolean ready;
    /** The configuration orientation the end card is laid out for. */
    public int orientation = Resources.getSystem().getConfiguration().orientation;

    public BaseEndCardPresenter(Companion companion, AdResponse adResponse, ComponentContext context) {
        this.companion = companion;
        this.adResponse = adResponse;
        this.context = context;
    }

    public void onRenderProcessGone(RenderProcessGoneDetail detail, boolean didCrash) {
        ready = false;
    }

    public void onShowFailed(ComponentError error, boolean didCrash) {
        ready = false;
    }

    /**
     * Hook for a click on the ad; it is empty here and is reached through onClick.
     */
    public void onAdClick() {
    }

    /**
     * Hook for a url clicked in the end card; it is empty here and is reached through onUrl.
     */
    public void onEndCardClick(String url) {
    }

    @Override
    public void onClick() {
        onAdClick();
    }

    @Override
    public void onUrl(String url) {
        onEndCardClick(url);
    }

    @Override
    public void onReady() {
        ready = true;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onFinish(boolean muted, String impUrl, String eventTracking, int duration) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onDone(boolean muted, String impUrl, String eventTracking, int duration) {
    }

    /**
     * type and cause are dropped; msg is wrapped with code 40003, so every error also goes through
     * onFailure's tracking.
     */
    @Override
    public void onError(int type, String msg, String cause) {
        onFailure(new ComponentError(40003, msg));
    }

    @Override
    public void onScript(String script) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onFailure(ComponentError err) {
        ready = false;
        // The load start is read from the context; when it is missing or not a Long, the current
        // elapsedRealtime is passed instead, and a null error tracks an empty message.
        Object start = context == null ? null : context.get("web_view_load_start_time");
        TrackHelper.trackEndcardLoadFailed(companion, err == null ? "" : err.getMessage(),
                start instanceof Long ? (Long) start : SystemClock.elapsedRealtime(), context);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [BaseEndCardPresenter] end card load failed: " + err);
    }

    @Override
    public void onRenderGone(RenderProcessGoneDetail detail, boolean closed) {
        // The closed flag is handed on as didCrash.
        onRenderProcessGone(detail, closed);
    }

    @Override
    public void onFailureWithFlag(ComponentError err, boolean closed) {
        onShowFailed(err, closed);
    }
}
