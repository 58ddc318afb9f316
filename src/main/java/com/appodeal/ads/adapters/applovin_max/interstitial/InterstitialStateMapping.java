/*
 * Builds a table sized to CacheState's constant count. Slot 3 holds 1 and slot 1 holds 2, and
 * every other slot stays 0.
 */
package com.appodeal.ads.adapters.applovin_max.interstitial;

import com.appodeal.ads.adapters.applovin_max.cache.CacheState;

public abstract class InterstitialStateMapping {

    public static final int[] CASES;

    static {
        int[] is = new int[CacheState.values().length];
        try {
            CacheState state = CacheState.LOADING;
            // These are fixed indices, not ordinals, so CacheState needs at least four constants.
            is[3] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CacheState state = CacheState.LOADING;
            is[1] = 2;
        } catch (NoSuchFieldError e) {}
        CASES = is;
    }

}
