/*
 * Event with no fields, signalled by type code 3.
 */
package com.vallania.sdk.base.common.mraid.v2.event;

public final class ReadyEvent implements MraidEvent {

    @Override
    public int type() {
        return 3;
    }
}
