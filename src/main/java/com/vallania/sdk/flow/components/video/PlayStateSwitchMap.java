/*
 * Lookup table that maps each PlayState ordinal to a fixed case number, STARTED 1 through RELEASE
 * 5, so code can switch on a plain int; states not listed keep 0.
 */
package com.vallania.sdk.flow.components.video;

import com.vallania.sdk.base.common.video.player.PlayState;

// Ordinal lookup table used when switching on PlayState
public abstract class PlayStateSwitchMap {

    /**
     * Sized from the enum's constant count when the class is first loaded.
     */
    public static final int[] CASES =
            new int[PlayState.values().length];

    static {
        try {
            CASES[PlayState.STARTED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            CASES[PlayState.BUFFERING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            CASES[PlayState.PAUSED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            CASES[PlayState.COMPLETED.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            CASES[PlayState.RELEASE.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
