/*
 * Each bridge method runs on the web view's JavaScript thread, not the main thread. Most only
 * record a little state and post the real work to the controller; resize also computes its
 * geometry first. Errors go back to the page as mraid.fireErrorEvent calls, which stop once
 * release has set released. State the page sets (orientation, custom close, close region) is kept
 * on this object, which the posted tasks receive.
 */
package com.vallania.sdk.base.common.mraid.v2;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.vallania.sdk.base.common.UrlAction;
import com.vallania.sdk.base.common.mraid.v2.event.CustomEvent;
import com.vallania.sdk.base.common.mraid.v2.event.ErrorEvent;
import com.vallania.sdk.base.common.mraid.v2.event.UrlEvent;

import org.json.JSONObject;

/**
 * One page of an MRAID ad and its bridge: the page's mraid.js calls these methods under the name
 * MASTMRAIDWebView, and each call becomes its task on the main thread. Play video hands its URL
 * to the ad view (UrlEvent); store picture and calendar events are not supported (the page gets
 * an error event); useCustomClose is reported as CustomEvent.
 */
public final class MraidAd {
    public final MraidController controller;
    public final MraidWebView webView;
    /**
     * Volatile because release and the bridge methods that call fireError run on different
     * threads.
     */
    public volatile boolean released;
    public boolean allowOrientationChange = true;
    public String forceOrientation = "none";
    public boolean useCustomClose;
    public Rect closeRegion;

    public MraidAd(MraidController controller, MraidWebView webView) {
        this.controller = controller;
        this.webView = webView;
    }

    @JavascriptInterface
    public void close() {
        controller.post(() -> controller.close(this));
    }

    /**
     * String.valueOf turns a null argument into the text null before parsing, so Uri.parse never
     * gets null.
     */
    @JavascriptInterface
    public void open(String url) {
        // an app or store link can only open outside the ad
        controller.post(new OpenBrowserTask(controller, !UrlAction.isHttp(Uri.parse(String.valueOf(url))), url));
    }

    @JavascriptInterface
    public void expand(String url) {
        controller.post(() -> controller.expand(this, url));
    }

    /** The resize properties of the page (dp): width, height, offsetX, offsetY, customClosePosition. */
    @JavascriptInterface
    public void resize(String properties) {
        // closeRegion is stored before the activity and placement check, so it is updated even
        // when the resize is then refused.
        Activity activity = controller.listener.getActivity();
        try {
            JSONObject p = new JSONObject(properties);
            int width = dp(p.getInt("width"));
            int height = dp(p.getInt("height"));
            int size = dp(50);
            String position = p.optString("customClosePosition", "top-right");
            // The column comes from the suffix. At density 2, a width of 320 dp becomes 640 px and
            // size 100 px; the default top-right gives closeX 640-100 = 540, and bottom-center
            // gives (640-100)/2 = 270.
            int closeX = position.endsWith("left") ? 0 : position.endsWith("center") ? (width - size) / 2 : width - size;
            // The row comes from the prefix: top gives 0, center gives the middle, and anything
            // else gives the bottom edge.
            int closeY = position.startsWith("top") ? 0 : position.startsWith("center") ? (height - size) / 2 : height - size;
            closeRegion = new Rect(closeX, closeY, closeX + size, closeY + size);
            // Refused for interstitial placements and when the view has no activity; the exception
            // message reaches the page as a resize error.
            if (activity == null || controller.adConfig.placementType == MraidAdConfig.PLACEMENT_INTERSTITIAL) {
                throw new IllegalStateException("resize is not possible now");
            }
            controller.post(new MraidResizeTask(controller, dp(p.optInt("offsetX")), dp(p.optInt("offsetY")), width, height,
                    closeX, closeY, activity, this));
        } catch (Exception e) {
            fireError(e.getMessage(), "resize");
        }
    }

    @JavascriptInterface
    public void setOrientationProperties(String properties) {
        try {
            JSONObject p = new JSONObject(properties);
            // Missing keys fall back to true and none; bad JSON reports an error and posts no
            // task.
            allowOrientationChange = p.optBoolean("allowOrientationChange", true);
            forceOrientation = p.optString("forceOrientation", "none");
        } catch (Exception e) {
            fireError(e.getMessage(), "setOrientationProperties");
            return;
        }
        controller.post(new OrientationSyncTask(controller, this));
    }

    @JavascriptInterface
    public void playVideo(String url) {
        controller.post(() -> controller.listener.onEvent(new UrlEvent(url)));
    }

    @JavascriptInterface
    public void storePicture(String url) {
        notSupported("storePicture");
    }

    @JavascriptInterface
    public void createCalendarEvent(String event) {
        notSupported("createCalendarEvent");
    }

    @JavascriptInterface
    public void useCustomClose(boolean use) {
        // Stored at once on the bridge thread; the posted CustomEvent carries no value of its own.
        useCustomClose = use;
        controller.post(() -> controller.listener.onEvent(new CustomEvent()));
    }

    @JavascriptInterface
    public void unload() {
        controller.post(new UnloadTask(controller));
    }

    /**
     * Reports the action to the page as an error and also posts an ErrorEvent to the controller's
     * listener.
     */
    void notSupported(String action) {
        fireError(action + " is not supported", action);
        controller.post(() -> controller.listener.onEvent(new ErrorEvent()));
    }

    public void fireError(String message, String action) {
        if (!released) {
            // The message and the action are passed through MraidController.quote before they are
            // put into the script.
            webView.evaluateJsSafely("mraid.fireErrorEvent(" + MraidController.quote(message) + ","
                    + MraidController.quote(action) + ");");
        }
    }

    int dp(int value) {
        // Converts dp to pixels with the web view's density and rounds: 50 dp at density 2.75 is
        // 137.5, which becomes 138.
        return Math.round(value * webView.getResources().getDisplayMetrics().density);
    }

    public Rect getCloseRegion() {
        return closeRegion;
    }

    public boolean isReleased() {
        return released;
    }

    public MraidWebView getWebView() {
        return webView;
    }

    public void release() {
        // Set before freezing the view, so later fireError calls stop evaluating script.
        released = true;
        webView.freeze();
    }
}
