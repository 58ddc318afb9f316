/*
 * Maps each PlayState ordinal to a switch case number: STARTED is 1, PAUSED is 2, COMPLETED is 3,
 * and every other state is 0. Each assignment is guarded against NoSuchFieldError, so a missing
 * constant only leaves its entry at 0.
 */
package com.vallania.sdk.base.common.video.view;

import com.vallania.sdk.base.common.video.player.PlayState;

/**
 * PlayState 到 switch 分支序号的映射表
 */
public abstract class PlayStateSwitchMap {

    public static final int[] CASES = new int[PlayState.values().length];

    static {
        try {
            CASES[PlayState.STARTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[PlayState.PAUSED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[PlayState.COMPLETED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
