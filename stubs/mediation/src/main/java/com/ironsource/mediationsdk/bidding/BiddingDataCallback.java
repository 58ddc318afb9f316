package com.ironsource.mediationsdk.bidding;

/** Stand-in for the ironSource mediation SDK's bidding data callback (host program): the host implements it. */
public interface BiddingDataCallback {
    void onFailure(String error);
}
