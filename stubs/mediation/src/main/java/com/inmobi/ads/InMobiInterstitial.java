package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

/**
 * Stand-in for the InMobi SDK's interstitial ad (not served by Maven Central): it fills from the
 * bid payload that it is handed and tells its listener.
 */
public class InMobiInterstitial {
    public final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load(byte[] response) {
        ready = response.length > 0;
        if (ready) {
            listener.onAdLoadSucceeded(this, new AdMetaInfo(null));
        } else {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL, null));
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        listener.onAdImpression(this);
    }
}
