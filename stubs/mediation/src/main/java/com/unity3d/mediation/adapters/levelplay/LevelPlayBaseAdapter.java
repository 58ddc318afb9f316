package com.unity3d.mediation.adapters.levelplay;

import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.bidding.BiddingDataCallback;
import com.ironsource.mediationsdk.model.NetworkSettings;

/**
 * Stand-in for the ironSource LevelPlay adapter base (host program): the host hands each ad-unit
 * adapter its network adapter.
 */
public abstract class LevelPlayBaseAdapter<T> {
    protected final NetworkSettings networkSettings;
    private T networkAdapter;

    protected LevelPlayBaseAdapter(NetworkSettings networkSettings) {
        this.networkSettings = networkSettings;
    }

    public T getNetworkAdapter() {
        return networkAdapter;
    }

    public void setNetworkAdapter(T networkAdapter) {
        this.networkAdapter = networkAdapter;
    }

    public abstract void collectBiddingData(AdData adData, Context context, BiddingDataCallback biddingDataCallback);

    public abstract void destroyAd(AdData adData);
}
