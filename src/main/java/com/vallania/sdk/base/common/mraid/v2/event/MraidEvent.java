package com.vallania.sdk.base.common.mraid.v2.event;

public interface MraidEvent {

    /**
     * 事件类型呢
     *
     * @return 事件类型
     */
    int type();
}
