/*
 * Declares an empty interface that types implement to share one common type.
 */
package com.appodeal.ads.adapters.applovin_max.mediation;

public interface MediationHandle {
}
