/*
 * Maps Bidon Precision ordinals to switch case numbers: Precise becomes 1 and Estimated becomes 2.
 * Any other constant stays 0.
 */
package com.appodeal.ads.adapters.bidon.ext;

import org.bidon.sdk.logs.analytic.Precision;

public abstract class BidonPrecisionMapping {

    public static final int[] CASES;

    static {
        int[] is = new int[Precision.values().length];
        try {
            is[Precision.Precise.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[Precision.Estimated.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        CASES = is;
    }
}
