package com.unity3d.mediation.adapters.levelplay;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

/** Stand-in for the ironSource LevelPlay interstitial adapter base (host program). */
public abstract class LevelPlayBaseInterstitial<T> extends LevelPlayBaseAdapter<T> {

    protected LevelPlayBaseInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    public abstract boolean isAdAvailable(AdData adData);

    public abstract void loadAd(AdData adData, Context context, InterstitialAdListener listener);

    public abstract void showAd(AdData adData, Activity activity, InterstitialAdListener listener);
}
