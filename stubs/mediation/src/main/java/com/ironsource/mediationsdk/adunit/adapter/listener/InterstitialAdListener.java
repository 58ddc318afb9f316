package com.ironsource.mediationsdk.adunit.adapter.listener;

/** Stand-in for the ironSource mediation SDK's interstitial ad listener (host program). */
public interface InterstitialAdListener extends AdapterAdListener {
}
