package io.bidmachine;

/** Stand-in for the BidMachine SDK (not served by Maven Central): called members only. */
public class AuctionResult {
    private final String creativeId;

    public AuctionResult(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
