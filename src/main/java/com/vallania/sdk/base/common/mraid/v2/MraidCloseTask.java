/*
 * Closes an MRAID ad. It restores the layout, releases a two-part expanded view if one is showing,
 * notifies the listener and then sets the controller's state to 2.
 */
package com.vallania.sdk.base.common.mraid.v2;

public final class MraidCloseTask implements Runnable {

    public final MraidController controller;

    public MraidCloseTask(MraidController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // This reads twoPartExpanded before the block below clears it, so restoreLayout still sees
        // whether a two-part view was showing.
        controller.layoutManager.restoreLayout(controller.viewState.twoPartExpanded);

        if (controller.viewState.twoPartExpanded) {
            controller.twoPartController.release();

            controller.twoPartWebView = null;
            controller.viewState.twoPartExpanded = false;
        }

        controller.listener.onClosed();
        controller.setState(controller.currentAd, 2, true);
    }
}
