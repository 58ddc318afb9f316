package com.ironsource.adapters.inmobi;

import com.ironsource.mediationsdk.bidding.BiddingDataCallback;

/** Stand-in for ironSource's InMobi network adapter (vendor internal type): it has no bidder token to give. */
public class InMobiAdapter {
    public void collectBiddingData(BiddingDataCallback callback) {
        callback.onFailure("InMobi stand-in: no bidder token");
    }
}
