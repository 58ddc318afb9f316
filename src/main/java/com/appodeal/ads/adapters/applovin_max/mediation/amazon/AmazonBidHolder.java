/*
 * Gives shared access, through INSTANCE, to an AmazonSdkWrapper created when the class loads.
 */
package com.appodeal.ads.adapters.applovin_max.mediation.amazon;

public final class AmazonBidHolder {

    public static final AmazonBidHolder INSTANCE = new AmazonBidHolder();
    public final AmazonSdkWrapper wrapper = new AmazonSdkWrapper();
}
