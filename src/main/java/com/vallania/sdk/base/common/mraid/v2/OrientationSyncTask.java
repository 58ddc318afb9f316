/*
 * Refreshes the controller's orientation holder from the current activity and the page, then sends
 * the result to the page's script through mraid.setCurrentAppOrientation unless the page has been
 * released.
 */
package com.vallania.sdk.base.common.mraid.v2;

public final class OrientationSyncTask implements Runnable {

    public final MraidController host;
    public final MraidAd page;

    public OrientationSyncTask(MraidController host, MraidAd page) {
        this.host = host;
        this.page = page;
    }

    @Override
    public final void run() {

        MraidController host = this.host;
        host.orientationHolder.update(host.listener.getActivity(), this.page);

        String orientation = this.host.orientationHolder.getOrientation();
        boolean locked = this.host.orientationHolder.isLocked();

        MraidAd page = this.page;
        // The holder is updated even for a released page; only the script call is skipped.
        if (page.isReleased()) return;

        // For an orientation string v that is locked, this builds
        // mraid.setCurrentAppOrientation({orientation:'v',locked:true});
        String js = "mraid.setCurrentAppOrientation({orientation:'"
                + orientation
                + "',locked:"
                + locked
                + "});";

        page.webView.evaluateJsSafely(js);

    }

}
