package com.google.android.gms.ads.appopen;

/** Stand-in for Google Mobile Ads' app-open ad (see FullScreenContentCallback): called members only. */
public abstract class AppOpenAd {

    public abstract static class AppOpenAdLoadCallback {
    }
}
