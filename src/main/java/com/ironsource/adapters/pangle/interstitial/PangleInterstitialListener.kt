/*
 * Forwards Pangle interstitial load and interaction callbacks to the ironSource
 * InterstitialAdListener, logging each one. A successful load stores the ad and sets the
 * availability flag on the adapter before reporting success, and a load error clears that flag and
 * reports a no-fill or internal error.
 */
package com.ironsource.adapters.pangle.interstitial

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.logger.IronLog

import java.lang.ref.WeakReference

/**
 * The adapter is held weakly, so once it is collected the adapter updates are skipped but the
 * listener is still notified.
 */
class PangleInterstitialListener(
    private val listener: InterstitialAdListener,
    private val adapter: WeakReference<PangleInterstitialAdapter>
) : PAGInterstitialAdLoadListener, PAGInterstitialAdInteractionListener {

    override fun onAdClicked() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun onAdDismissed() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }

    override fun onAdLoaded(interstitialAd: PAGInterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        // Stores the loaded ad on the adapter and marks it available before success is reported.
        adapter.get()?.interstitialAd = interstitialAd
        adapter.get()?.interstitialAdAvailability = true
        listener.onAdLoadSuccess()
    }

    override fun onAdShowed() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onError(code: Int, message: String) {
        IronLog.ADAPTER_CALLBACK.error("Failed to load - error code = %s, message = %s".format(code, message))
        // Clears availability before reporting the failure.
        adapter.get()?.interstitialAdAvailability = false
        // Error code 20001 is treated as no fill
        val errorType: AdapterErrorType =
            if (code == 20001) AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL
            else AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
        // Any other code, for example 40000, becomes an internal error, and the original code and
        // message are passed through unchanged.
        listener.onAdLoadFailed(errorType, code, message)
    }
}
