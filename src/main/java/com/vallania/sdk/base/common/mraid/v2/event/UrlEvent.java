/*
 * Event holding a url string, identified by type code 8.
 */
package com.vallania.sdk.base.common.mraid.v2.event;

public final class UrlEvent implements MraidEvent {

    public final String url;
    public UrlEvent(String url){
        this.url = url;
    }
    @Override
    public int type() {
        return 8;
    }
}
