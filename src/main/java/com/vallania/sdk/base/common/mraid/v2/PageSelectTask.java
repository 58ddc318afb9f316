/*
 * Shows the expanded page when loaded is true and one exists, and otherwise falls back to the
 * default page; when neither page exists, nothing is shown.
 */
package com.vallania.sdk.base.common.mraid.v2;

public final class PageSelectTask implements Runnable {

    public final MraidController host;
    public final boolean loaded;

    public PageSelectTask(MraidController host, boolean loaded) {
        this.host = host;
        this.loaded = loaded;
    }

    @Override
    public final void run() {

        MraidController host = this.host;

        // When loaded is false, the expanded page is skipped even if it is present.
        if (loaded) {
            MraidAd page = host.expandedPage;
            if (page != null) {
                host.showPage(page);
                return;
            }
        }

        MraidAd page = host.defaultPage;
        if (page != null) {
            host.showPage(page);
        }

    }

}
