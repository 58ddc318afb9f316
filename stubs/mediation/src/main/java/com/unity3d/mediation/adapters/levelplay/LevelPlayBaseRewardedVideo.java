package com.unity3d.mediation.adapters.levelplay;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

/** Stand-in for the ironSource LevelPlay rewarded video adapter base (host program). */
public abstract class LevelPlayBaseRewardedVideo<T> extends LevelPlayBaseAdapter<T> {

    protected LevelPlayBaseRewardedVideo(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    public abstract boolean isAdAvailable(AdData adData);

    public abstract void loadAd(AdData adData, Context context, RewardedVideoAdListener listener);

    public abstract void showAd(AdData adData, Activity activity, RewardedVideoAdListener listener);
}
