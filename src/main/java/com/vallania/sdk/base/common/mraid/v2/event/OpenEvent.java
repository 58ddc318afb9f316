/*
 * Event holding a url string, identified by type code 12.
 */
package com.vallania.sdk.base.common.mraid.v2.event;

public final class OpenEvent implements MraidEvent {

    public final String url;

    public OpenEvent(String url) {
        this.url = url;
    }

    @Override
    public int type() {
        return 12;
    }
}
