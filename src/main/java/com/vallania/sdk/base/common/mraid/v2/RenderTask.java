/*
 * Has the layout manager render the page's WebView into the controller's container, using the
 * listener's context.
 */
package com.vallania.sdk.base.common.mraid.v2;

public final class RenderTask implements Runnable {

    public final MraidController host;
    public final MraidAd page;

    public RenderTask(MraidController host, MraidAd page) {
        this.host = host;
        this.page = page;
    }

    @Override
    public final void run() {

        MraidController host = this.host;

        host.layoutManager.render(
                host.listener.getContext(),
                this.host.viewHolder.container,
                page.getWebView()
        );

    }

}
