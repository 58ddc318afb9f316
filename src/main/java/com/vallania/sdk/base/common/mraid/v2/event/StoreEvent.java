/*
 * Event holding a url string, identified by type code 9.
 */
package com.vallania.sdk.base.common.mraid.v2.event;

public final class StoreEvent implements MraidEvent {

    public final String url;

    public StoreEvent(String url) {
        this.url = url;
    }

    @Override
    public int type() {
        return 9;
    }
}
