/*
 * Marker event with no data, identified by type code 13.
 */
package com.vallania.sdk.base.common.mraid.v2.event;

public final class CloseEvent implements MraidEvent {

    /**
     * 事件类型呢
     *
     * @return 事件类型
     */
    @Override
    public int type() {
        return 13;
    }
}
