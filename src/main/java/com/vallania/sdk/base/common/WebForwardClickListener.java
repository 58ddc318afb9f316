/*
 * Forward-button handler for the inner activity's web view. When the view exists and can go
 * forward, it calls updateViewVisibility(false) and then navigates forward; otherwise the click is
 * ignored.
 */
package com.vallania.sdk.base.common;

import android.view.View;
import android.webkit.WebView;

public final class WebForwardClickListener implements View.OnClickListener {
    public final DravivanInnerActivity activity;

    public WebForwardClickListener(DravivanInnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(
        final View view
    ) {
        final DravivanInnerActivity activity = this.activity;
        final WebView webView = activity.webView;
        final boolean canGoForward;
        // A null web view is treated as having nothing to go forward to.
        if ((webView != null))
        {
            canGoForward = webView.canGoForward();
        }
        else
        {
            canGoForward = false;
        }
        if (!canGoForward)
        {
            return;
        }

            activity.updateViewVisibility(false);
            activity.webView.goForward();
            return;

    }
}
