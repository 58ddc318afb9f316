/*
 * Event carrying a single int value, reported with type code 7; the value is stored unchanged.
 */
package com.vallania.sdk.base.common.mraid.v2.event;

public final class SizeChangeEvent implements MraidEvent {

    public final int value;
    public SizeChangeEvent(int value){
        this.value = value;
    }
    @Override
    public int type() {
        return 7;
    }
}
