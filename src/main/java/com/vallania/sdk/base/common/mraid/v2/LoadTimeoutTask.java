/*
 * Runnable that loadPage posts as a delayed timeout and that onPageFinished removes again; if it
 * runs, it sends the manager's listener a RenderProcessGoneEvent of type 4 with no detail, code,
 * description or URL.
 */
package com.vallania.sdk.base.common.mraid.v2;

import com.vallania.sdk.base.common.mraid.v2.event.RenderProcessGoneEvent;

public final class LoadTimeoutTask implements Runnable {

    public final MraidWebViewManager manager;

    public LoadTimeoutTask(MraidWebViewManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {

        MraidEventListener listener = manager.adListener;

        listener.onEvent(
            new RenderProcessGoneEvent(
                    4,
                    null, 0, null, false, null
            )
        );

    }

}
