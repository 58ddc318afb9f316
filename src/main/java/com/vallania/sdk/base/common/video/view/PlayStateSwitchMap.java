package com.vallania.sdk.base.common.video.view;

import com.vallania.sdk.base.common.video.player.PlayState;

/**
 * PlayState 到 switch 分支序号的映射表
 */
public abstract class PlayStateSwitchMap {

    public static final int[] $SwitchMap$com$vallania$sdk$base$common$video$player$PlayState = new int[PlayState.values().length];

    static {
        try {
            $SwitchMap$com$vallania$sdk$base$common$video$player$PlayState[PlayState.STARTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vallania$sdk$base$common$video$player$PlayState[PlayState.PAUSED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$vallania$sdk$base$common$video$player$PlayState[PlayState.COMPLETED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
