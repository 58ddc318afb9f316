/*
 * Lists the three ad presentation kinds: banner, interstitial and end card.
 */
package com.vallania.sdk.base.common.banner;

public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    END_CARD
}
