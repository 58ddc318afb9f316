/*
 * Builds a table from InneractiveErrorCode ordinals to case numbers 1 through 11, so that switch
 * statements can dispatch on the error code. Codes not listed here keep 0.
 */
package com.appodeal.ads.adapters.dtexchange.unified;

import com.fyber.inneractive.sdk.external.InneractiveErrorCode;

public abstract class DtExchangeErrorMapping {

    public static final int[] CASES;

    static {
        // The table is sized by the enum's count at runtime, so every ordinal has a slot, even for
        // codes these cases don't name.
        int[] is = new int[InneractiveErrorCode.values().length];
        // Each assignment has its own try. If a constant is absent from the SDK at runtime, only
        // that slot stays 0 and the later entries are still filled in.
        try {
            is[InneractiveErrorCode.CONNECTION_ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[InneractiveErrorCode.LOAD_TIMEOUT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[InneractiveErrorCode.CONNECTION_TIMEOUT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[InneractiveErrorCode.IN_FLIGHT_TIMEOUT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            is[InneractiveErrorCode.INVALID_INPUT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            is[InneractiveErrorCode.SPOT_DISABLED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            is[InneractiveErrorCode.UNKNOWN_APP_ID.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            is[InneractiveErrorCode.SERVER_INVALID_RESPONSE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            // Assignment order doesn't matter, because each line writes a distinct slot chosen by
            // its ordinal.
            is[InneractiveErrorCode.NO_FILL.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            is[InneractiveErrorCode.CANCELLED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            is[InneractiveErrorCode.ERROR_CODE_NATIVE_VIDEO_NOT_SUPPORTED.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        CASES = is;
    }

}
