/*
 * Translates BidMachine rewarded-ad callbacks into calls on the mediation listener passed to the
 * constructor, logging each callback first. Both expiry and load failure end in onAdLoadFailed.
 */
package com.ironsource.adapters.bidmachine.rewarded

import com.ironsource.adapters.bidmachine.BidMachineAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.logger.IronLog
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.utils.BMError

class BidMachineRewardedListener(private val listener: RewardedVideoAdListener) : RewardedListener {

    /**
     * An expired ad is reported as an internal load failure with the fixed code 1001.
     */
    override fun onAdExpired(ad: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1001, "Ad expired")
    }

    override fun onAdShowFailed(ad: RewardedAd, error: BMError) {
        IronLog.ADAPTER_CALLBACK.error(
            "Failed to show, errorCode = ${error.code}, errorMessage = ${error.message}"
        )
        listener.onAdShowFailed(error.code, error.message)
    }

    /**
     * The impression is what reports the ad as opened.
     */
    override fun onAdImpression(ad: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onAdRewarded(ad: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdRewarded()
    }

    override fun onAdClicked(ad: RewardedAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun onAdLoaded(ad: RewardedAd) {
        val creativeId = ad.auctionResult?.creativeId
        IronLog.ADAPTER_CALLBACK.verbose("creativeId = ${creativeId ?: ""}")
        // A null auction result or an empty creativeId falls back to the call with no arguments.
        // For example, creativeId "abc" sends a map holding it.
        if (creativeId.isNullOrEmpty()) {
            listener.onAdLoadSuccess()
        } else {
            listener.onAdLoadSuccess(mapOf("creativeId" to creativeId))
        }
    }

    override fun onAdLoadFailed(ad: RewardedAd, error: BMError) {
        IronLog.ADAPTER_CALLBACK.error(
            "Failed to load, errorCode = ${error.code}, errorMessage = ${error.message}"
        )
        // The adapter picks the error type, while the code and message pass through unchanged.
        val errorType = BidMachineAdapter.getLoadErrorType(error)
        listener.onAdLoadFailed(errorType, error.code, error.message)
    }

    /**
     * The finished flag is ignored, and the reward comes only through onAdRewarded.
     */
    override fun onAdClosed(ad: RewardedAd, finished: Boolean) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }
}
