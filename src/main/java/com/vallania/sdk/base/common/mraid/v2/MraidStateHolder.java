package com.vallania.sdk.base.common.mraid.v2;

/**
 * The state of one MRAID ad's views: destroyed, expanded into a second page, and whether its page
 * has finished loading.
 */
public final class MraidStateHolder {
    public volatile boolean destroyed;
    public boolean twoPartExpanded;
    public final LoadState loadState = new LoadState();

    public static final class LoadState {
        public volatile boolean loaded;

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }
    }
}
