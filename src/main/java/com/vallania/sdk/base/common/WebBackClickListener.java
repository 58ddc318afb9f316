/*
 * Back-button handler for the inner activity's web view. When the view exists and can go back, it
 * calls updateViewVisibility(false) and then navigates back; otherwise the click does nothing.
 */
package com.vallania.sdk.base.common;

import android.view.View;
import android.webkit.WebView;

public final class WebBackClickListener implements View.OnClickListener {
    public final DravivanInnerActivity activity;

    public WebBackClickListener(DravivanInnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(
        final View view
    ) {
        final DravivanInnerActivity activity = this.activity;
        final WebView webView = activity.webView;
        final boolean canGoBack;
        // A missing web view counts as having no history, so clicking before it exists does
        // nothing.
        if ((webView != null))
        {
            canGoBack = webView.canGoBack();
        }
        else
        {
            canGoBack = false;
        }
        if (!canGoBack)
        {
            return;
        }

            activity.updateViewVisibility(false);
            activity.webView.goBack();
            return;

    }
}
