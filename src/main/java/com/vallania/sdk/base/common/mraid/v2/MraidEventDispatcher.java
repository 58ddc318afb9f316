/*
 * Funnels WebView failure callbacks from MraidWebViewClient into the manager's listener, wrapping
 * the raw arguments unchanged in a RenderProcessGoneEvent.
 */
package com.vallania.sdk.base.common.mraid.v2;

import android.webkit.RenderProcessGoneDetail;

import com.vallania.sdk.base.common.mraid.v2.event.RenderProcessGoneEvent;

public final class MraidEventDispatcher implements WebViewEventHandler {

    public final MraidWebViewManager manager;

    public MraidEventDispatcher(
            MraidWebViewManager manager
    ) {
        this.manager = manager;
    }

    /**
     * The type tells the source apart: the client passes 1 for resource errors, 2 for HTTP errors,
     * 3 for SSL errors and 5 for a lost render process. Only type 5 passes the platform detail;
     * the others pass null.
     */
    public final void onWebViewError(
            int type,
            RenderProcessGoneDetail detail,
            int code, String desc,
            boolean isMainFrame,
            String url
    ) {

        MraidEventListener listener = manager.adListener;

        RenderProcessGoneEvent event = new RenderProcessGoneEvent(
                type, detail, code, desc, isMainFrame, url
        );

        listener.onEvent(event);

    }

}
