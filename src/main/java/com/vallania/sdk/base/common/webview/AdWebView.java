/*
 * A web view with JavaScript and DOM storage turned on. It records whether it was destroyed, and
 * through an optional listener it passes on the screen position of each touch-down before normal
 * touch handling runs.
 */
package com.vallania.sdk.base.common.webview;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * The web view an ad's HTML runs in, with JavaScript on; it reports where each touch began.
 */
public class AdWebView extends WebView {

    public TouchCoordinateListener touchCoordinateListener;

    public AdWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Volatile so that isDestroyed sees the flag even when it is checked from a thread other than
     * the one that destroyed the view.
     */
    public volatile boolean destroyed;

    /** Destroys the view; by names who asked for it. */
    public void destroy(String by) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "AdWebView destroyed by " + by);
        destroy();
    }

    @Override
    public void destroy() {
        // Set before the platform teardown, so the flag is already true even if super.destroy
        // throws.
        destroyed = true;
        super.destroy();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void setTouchCoordinateListener(TouchCoordinateListener listener) {
        this.touchCoordinateListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Read once into a local so that a listener cleared between the null check and the call
        // cannot be dereferenced as null.
        TouchCoordinateListener listener = touchCoordinateListener;
        // getAction is not masked, so only the first pointer's ACTION_DOWN matches and later
        // pointers going down are not reported.
        if (listener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            listener.onTouchCoordinate(event.getRawX(), event.getRawY());
        }
        return super.onTouchEvent(event);
    }
}
