package io.bidmachine.interstitial;

import io.bidmachine.AuctionResult;

/** Stand-in for the BidMachine SDK's interstitial ad (not served by Maven Central): called members only. */
public class InterstitialAd {
    private final AuctionResult auctionResult;

    public InterstitialAd(AuctionResult auctionResult) {
        this.auctionResult = auctionResult;
    }

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }
}
