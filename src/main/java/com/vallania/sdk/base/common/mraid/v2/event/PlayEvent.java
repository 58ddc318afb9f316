/*
 * Event carrying a url and an autoPlay flag, type code 1; both are fixed at construction.
 */
package com.vallania.sdk.base.common.mraid.v2.event;

public final class PlayEvent implements MraidEvent {

    public final boolean autoPlay;
    public final String url;

    public PlayEvent(final String url, boolean autoPlay) {
        this.autoPlay = autoPlay;
        this.url = url;
    }

    @Override
    public int type() {
        return 1;
    }

}
