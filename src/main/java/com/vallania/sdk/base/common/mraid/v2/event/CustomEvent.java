/*
 * Event with no fields, identified by type code 5.
 */
package com.vallania.sdk.base.common.mraid.v2.event;

public final class CustomEvent implements MraidEvent {
    /**
     * 事件类型呢
     *
     * @return 事件类型
     */
    @Override
    public int type() {
        return 5;
    }
}
