package com.ironsource.adapters.mytarget;

import android.content.Context;

import com.ironsource.mediationsdk.bidding.BiddingDataCallback;

/** Stand-in for ironSource's myTarget network adapter (vendor internal type): it has no bidder token to give. */
public class MyTargetAdapter {
    public void collectBiddingData(Context context, BiddingDataCallback callback) {
        callback.onFailure("myTarget stand-in: no bidder token");
    }
}
