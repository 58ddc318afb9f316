/*
 * Opens a URL requested through an MRAID controller. When openExternally is false and the ad
 * config enables the internal browser, it shows the URL in the layout manager's single
 * InternalBrowserDialog and reports SizeChangeEvent(1). In every other case it passes the URL to
 * the controller's listener as a StoreEvent.
 */
package com.vallania.sdk.base.common.mraid.v2;

import android.app.Activity;

import com.vallania.sdk.base.common.mraid.InternalBrowserDialog;
import com.vallania.sdk.base.common.mraid.v2.event.ComponentErrorEvent;
import com.vallania.sdk.base.common.mraid.v2.event.SizeChangeEvent;
import com.vallania.sdk.base.common.mraid.v2.event.StoreEvent;
import com.vallania.sdk.flow.model.ComponentError;

public final class OpenBrowserTask implements Runnable {

    public final MraidController owner;

    public final boolean openExternally;
    public final String url;

    public OpenBrowserTask(
            MraidController owner,
            boolean openExternally, String url) {
        this.owner = owner;
        this.openExternally = openExternally;
        this.url = url;
    }

    @Override
    public final void run() {

        if (!openExternally) {

            MraidController owner = this.owner;
            if (owner.adConfig.internalBrowserEnabled) {

                MraidLayoutManager layoutManager = owner.layoutManager;
                String url = this.url;

                // Without a current activity no dialog can be built, so it reports error 40003 and
                // returns without sending a StoreEvent.
                Activity activity = layoutManager.listener.getActivity();
                if (activity == null) {
                    ComponentError error = new ComponentError(40003, "openInternalBrowser current activity is null");
                    layoutManager.listener.onEvent(new ComponentErrorEvent(error));
                    return;
                }

                // The first request creates the dialog and keeps it on the layout manager; later
                // requests reuse that dialog.
                InternalBrowserDialog dialog = layoutManager.browserDialog;
                if (dialog == null) {
                    layoutManager.browserDialog = new InternalBrowserDialog(activity, url, new InternalBrowserCallback(layoutManager));
                } else {
                    // reuse the open dialog and load the requested page
                    dialog.webView.stopLoading();
                    dialog.webView.clearHistory();
                    dialog.webView.loadUrl(url);
                }

                // show is called only when the dialog is hidden, so a reused dialog that is
                // already open is not shown twice.
                if (!layoutManager.browserDialog.isShowing()) {
                    layoutManager.browserDialog.show();
                }

                layoutManager.listener.onEvent(new SizeChangeEvent(1));
                return;

            }

        }

        // Reached for external opens and whenever the internal browser is disabled.
        this.owner.listener.onEvent(new StoreEvent(this.url));

    }

}
