/*
 * Holds its own AmazonSdkWrapper through INSTANCE. This wrapper is separate from the one in
 * AmazonBidHolder.
 */
package com.appodeal.ads.adapters.applovin_max.mediation.amazon;

public final class AmazonSdkHolder {

    public static final AmazonSdkHolder INSTANCE = new AmazonSdkHolder();
    public final AmazonSdkWrapper wrapper = new AmazonSdkWrapper();
}
