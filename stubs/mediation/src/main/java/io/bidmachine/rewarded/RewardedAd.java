package io.bidmachine.rewarded;

import io.bidmachine.AuctionResult;

/** Stand-in for the BidMachine SDK's rewarded ad (not served by Maven Central): called members only. */
public class RewardedAd {
    private final AuctionResult auctionResult;

    public RewardedAd(AuctionResult auctionResult) {
        this.auctionResult = auctionResult;
    }

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }
}
