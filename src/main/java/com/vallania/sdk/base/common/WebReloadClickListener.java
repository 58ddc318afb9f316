/*
 * Reload handler that resets progress to 0, reloads the web view and then calls
 * updateViewVisibility(false).
 */
package com.vallania.sdk.base.common;

import android.view.View;

public final class WebReloadClickListener implements View.OnClickListener {
    public final DravivanInnerActivity activity;

    public WebReloadClickListener(DravivanInnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(
        final View v
    ) {
        this.activity.updateProgress(0);
        // Unlike the back and forward handlers there is no null check, so a null webView throws
        // here.
        this.activity.webView.reload();
        this.activity.updateViewVisibility(false);
    }
}
