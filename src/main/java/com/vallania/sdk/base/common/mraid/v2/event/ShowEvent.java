/*
 * Event holding a url string, reported with type code 14.
 */
package com.vallania.sdk.base.common.mraid.v2.event;

public final class ShowEvent implements MraidEvent {
    public final String url;
    public ShowEvent(String url){
        this.url = url;
    }
    @Override
    public int type() {
        return 14;
    }
}
