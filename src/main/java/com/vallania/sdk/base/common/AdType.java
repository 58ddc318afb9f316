/*
 * Maps ad formats to integer codes and to format strings in both directions; each lookup falls
 * back to INTERSTITIAL, so neither one ever returns null.
 */
package com.vallania.sdk.base.common;

public enum AdType {
    BANNER(1),
    INTERSTITIAL(2),
    NATIVE(4),
    REWARDED_VIDEO(3),
    SPLASH(6);
    public final int value;

    AdType(int type) {
        this.value = type;

    }


    /**
     * Compares against each constant's code in turn, so any unknown code, such as 0 or 5, gives
     * INTERSTITIAL, the same as 2.
     */
    public static AdType fromValue(int value) {
        if (value == BANNER.value) {
            return BANNER;
        }
        if (value == NATIVE.value) {
            return NATIVE;
        }
        if (value == REWARDED_VIDEO.value) {
            return REWARDED_VIDEO;
        }
        if (value == SPLASH.value) {
            return SPLASH;
        }
        return INTERSTITIAL;
    }

    /**
     * A null or unrecognised string gives INTERSTITIAL; no string maps to SPLASH.
     */
    public static AdType fromString(String type) {
        if ("banner-video".equals(type) || "banner".equals(type)) {
            return BANNER;
        }
        if ("native-image".equals(type) || "native-video".equals(type)) {
            return NATIVE;
        }
        if ("reward".equals(type)) {
            return REWARDED_VIDEO;
        }
        return INTERSTITIAL;
    }
}
