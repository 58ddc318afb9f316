/*
 * Resets the layout manager and then, through the controller, sets the page's state to 2 with the
 * flag true.
 */
package com.vallania.sdk.base.common.mraid.v2;

public final class ResetTask implements Runnable {

    public final MraidController host;
    public final MraidAd page;

    public ResetTask(MraidController host, MraidAd page) {
        this.host = host;
        this.page = page;
    }

    @Override
    public final void run() {

        host.layoutManager.reset();

        host.setState(
                page,
                2,
                true
        );

    }

}
