/*
 * Translates InMobi interstitial events into RewardedVideoAdListener calls for the mediation
 * layer. An impression maps to opened, a click to clicked, a dismissal to closed, a display
 * failure to show-failed with code 1000, and unlocked rewards to rewarded. The displayed,
 * will-display and user-left events are only logged. A load success forwards the creative id as
 * extra data when one exists, and a load failure is classed as no-fill or internal from InMobi's
 * status code.
 */
package com.ironsource.adapters.inmobi.rewarded

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.logger.IronLog

/**
 * Listener for InMobi rewarded video ad.
 */
class InMobiRewardedListener(
    private val listener: RewardedVideoAdListener
) : InterstitialAdEventListener() {

    /**
     * Opened is reported on impression, not in onAdDisplayed, which only logs.
     */
    override fun onAdImpression(inMobiInterstitial: InMobiInterstitial) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, params: Map<Any, Any>?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        val creativeId = adMetaInfo.creativeID
        IronLog.ADAPTER_CALLBACK.verbose("creativeId = ${creativeId.orEmpty()}")
        // A null or empty id takes the no-argument success call; a creativeID of "abc" instead
        // sends the map creativeId to "abc".
        if (creativeId.isNullOrEmpty()) {
            listener.onAdLoadSuccess()
        } else {
            listener.onAdLoadSuccess(mapOf("creativeId" to creativeId))
        }
    }

    override fun onAdLoadFailed(
        inMobiInterstitial: InMobiInterstitial,
        inMobiAdRequestStatus: InMobiAdRequestStatus
    ) {
        // The code is fixed at 1000 for every load failure; only the error type and the message
        // vary.
        val errorCode = 1000
        // When InMobi supplies no message, the string form of the status code is used instead.
        val errorMessage = inMobiAdRequestStatus.message ?: inMobiAdRequestStatus.statusCode.toString()
        // Only NO_FILL yields the no-fill type; every other status is reported as internal.
        val isNoFill = inMobiAdRequestStatus.statusCode == InMobiAdRequestStatus.StatusCode.NO_FILL
        val errorType = if (isNoFill) AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL else AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
        IronLog.ADAPTER_CALLBACK.error("Failed to load ad with error code: $errorCode and message: $errorMessage")
        listener.onAdLoadFailed(errorType, errorCode, errorMessage)
    }

    override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun onAdWillDisplay(inMobiInterstitial: InMobiInterstitial) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
        IronLog.ADAPTER_CALLBACK.verbose()
        // Uses the same fixed code 1000 that the adapter uses when showAd finds no ready ad.
        listener.onAdShowFailed(1000, "Ad display failed")
    }

    override fun onAdDismissed(inMobiInterstitial: InMobiInterstitial) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }

    override fun onUserLeftApplication(inMobiInterstitial: InMobiInterstitial) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun onRewardsUnlocked(inMobiInterstitial: InMobiInterstitial, rewards: Map<Any, Any>?) {
        IronLog.ADAPTER_CALLBACK.verbose()
        // The rewards map contents are ignored; each unlock produces one onAdRewarded call with no
        // reward details.
        listener.onAdRewarded()
    }
}
