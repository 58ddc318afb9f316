package com.ironsource.adapters.mytarget.interstitial;

import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.my.target.ads.InterstitialAd;

import java.lang.ref.WeakReference;

/**
 * Stand-in for ironSource's myTarget interstitial listener (vendor internal type): it passes
 * myTarget's callbacks on to the mediation listener.
 */
public final class MyTargetInterstitialListener implements InterstitialAd.InterstitialAdListener {
    private final InterstitialAdListener listener;
    public final WeakReference<?> adapter;

    public MyTargetInterstitialListener(InterstitialAdListener listener, WeakReference<?> adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    @Override
    public void onLoad(InterstitialAd ad) {
        listener.onAdLoadSuccess();
    }

    @Override
    public void onDisplay(InterstitialAd ad) {
        listener.onAdOpened();
    }

    @Override
    public void onDismiss(InterstitialAd ad) {
        listener.onAdClosed();
    }
}
