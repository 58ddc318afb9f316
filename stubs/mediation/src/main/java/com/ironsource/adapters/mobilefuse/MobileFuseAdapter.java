package com.ironsource.adapters.mobilefuse;

import android.content.Context;

import com.ironsource.mediationsdk.bidding.BiddingDataCallback;

/** Stand-in for ironSource's MobileFuse network adapter (vendor internal type): it has no bidder token to give. */
public class MobileFuseAdapter {
    public void collectBiddingData(Context context, BiddingDataCallback callback) {
        callback.onFailure("MobileFuse stand-in: no bidder token");
    }
}
