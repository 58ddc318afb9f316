/*
 * Builds a lookup from MAX AdLoadState ordinals to switch case numbers: not attempted maps to 1,
 * loaded to 2 and failed to 3.
 */
package com.appodeal.ads.adapters.applovin_max.ext;

import com.applovin.mediation.MaxNetworkResponseInfo;

public abstract class AdLoadStateMapping {

    public static final int[] CASES;

    static {
        int[] is = new int[MaxNetworkResponseInfo.AdLoadState.values().length];
        // Each lookup sits in its own try. A constant missing from the linked SDK leaves its slot
        // at 0 instead of failing class initialization.
        try {
            is[MaxNetworkResponseInfo.AdLoadState.AD_LOAD_NOT_ATTEMPTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[MaxNetworkResponseInfo.AdLoadState.AD_LOADED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CASES = is;
    }
}
