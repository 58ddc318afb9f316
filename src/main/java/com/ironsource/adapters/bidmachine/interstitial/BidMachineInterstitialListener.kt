/*
 * Forwards BidMachine interstitial callbacks to the mediation InterstitialAdListener, logging each
 * one. Load success carries the creativeId when one is present. Load and show failures pass the
 * BMError code and message through. Impression, click and close map to opened, clicked and closed,
 * while expiry is only logged.
 */
package com.ironsource.adapters.bidmachine.interstitial

import com.ironsource.adapters.bidmachine.BidMachineAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.logger.IronLog
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.utils.BMError

class BidMachineInterstitialListener(
    private val listener: InterstitialAdListener
) : InterstitialListener {

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        // When creativeId is null or empty, the no-argument success overload is used; otherwise it
        // is sent as mapOf("creativeId" to id).
        val props = interstitialAd.auctionResult?.creativeId
        IronLog.ADAPTER_CALLBACK.verbose("creativeId = ${props ?: ""}")
        if (props.isNullOrEmpty()) {
            listener.onAdLoadSuccess()
        } else {
            listener.onAdLoadSuccess(mapOf("creativeId" to props))
        }
    }

    override fun onAdLoadFailed(interstitialAd: InterstitialAd, error: BMError) {
        IronLog.ADAPTER_CALLBACK.error("Failed to load, errorCode = ${error.code}, errorMessage = ${error.message}")
        listener.onAdLoadFailed(
            BidMachineAdapter.getLoadErrorType(error),
            error.code,
            error.message
        )
    }

    override fun onAdShowFailed(interstitialAd: InterstitialAd, error: BMError) {
        IronLog.ADAPTER_CALLBACK.error("Failed to show, errorCode = ${error.code}, errorMessage = ${error.message}")
        // Show failures are forwarded with the raw BMError code and message, without the error
        // category mapping used for load failures.
        listener.onAdShowFailed(error.code, error.message)
    }

    override fun onAdImpression(interstitialAd: InterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onAdClicked(interstitialAd: InterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    /**
     * Expiry is only logged, so the listener is not told that the loaded ad went stale.
     */
    override fun onAdExpired(interstitialAd: InterstitialAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    /**
     * The finished flag is ignored, so a close is reported the same way whether or not the ad
     * played to its end.
     */
    override fun onAdClosed(interstitialAd: InterstitialAd, finished: Boolean) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }
}
