package org.bidon.sdk.ads;

/** Stand-in for the Bidon SDK's auction info (not served by Maven Central): called members only. */
public class AuctionInfo {
    public final String auctionId;

    public AuctionInfo(String auctionId) {
        this.auctionId = auctionId;
    }
}
