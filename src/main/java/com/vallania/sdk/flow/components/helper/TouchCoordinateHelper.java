/*
 * Captures touch positions from ad web views and stores click coordinates in the ComponentContext
 * under "click_x" and "click_y".
 */
package com.vallania.sdk.flow.components.helper;

import android.view.MotionEvent;
import android.webkit.WebView;

import com.vallania.sdk.base.common.webview.AdWebView;
import com.vallania.sdk.base.common.webview.TouchCoordinateListener;
import com.vallania.sdk.flow.context.ComponentContext;

public abstract class TouchCoordinateHelper {

    public static void bindTouchListener(WebView webView, TouchCoordinateListener listener) {
        if (webView == null || listener == null) return;
        // An AdWebView receives the listener directly. Any other WebView gets an OnTouchListener
        // that reports the raw screen coordinates of each ACTION_DOWN.
        if (webView instanceof AdWebView) {
            ((AdWebView) webView).setTouchCoordinateListener(listener);
        } else {
            webView.setOnTouchListener((v, event) -> {
                if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    listener.onTouchCoordinate(event.getRawX(), event.getRawY());
                }
                // Returning false leaves the touch to the WebView's own handling.
                return false;
            });
        }
    }

    public static void recordClickPosition(ComponentContext state, float x, float y) {
        // Only the pair (-1, -1) is treated as "no position". For example, (-1, 200) is still
        // recorded.
        if (state == null || (x == -1f && y == -1f)) return;
        state.put("click_x", x);
        state.put("click_y", y);
    }
}
