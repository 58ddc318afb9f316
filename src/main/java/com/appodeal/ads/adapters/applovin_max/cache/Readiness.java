/*
 * Declares one check, isAvailable, which reports whether something can be used now.
 */
package com.appodeal.ads.adapters.applovin_max.cache;

public interface Readiness {

    boolean isAvailable();
}
