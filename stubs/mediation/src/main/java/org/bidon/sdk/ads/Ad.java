package org.bidon.sdk.ads;

/** Stand-in for the Bidon SDK's ad (not served by Maven Central): called members only. */
public class Ad {
    public final String networkName;

    public Ad(String networkName) {
        this.networkName = networkName;
    }
}
