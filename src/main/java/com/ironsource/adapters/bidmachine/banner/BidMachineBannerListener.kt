/*
 * Forwards BidMachine banner callbacks to the mediation BannerAdListener, logging each one. On
 * load it passes along the loaded BannerView together with the layout params fixed at
 * construction. An impression is reported as opened, while show failures and expiry are only
 * logged.
 */
package com.ironsource.adapters.bidmachine.banner

import android.widget.FrameLayout
import com.ironsource.adapters.bidmachine.BidMachineAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.logger.IronLog
import io.bidmachine.banner.BannerListener
import io.bidmachine.banner.BannerView
import io.bidmachine.utils.BMError

class BidMachineBannerListener(
    private val listener: BannerAdListener,
    private val layoutParams: FrameLayout.LayoutParams
) : BannerListener {

    override fun onAdLoaded(ad: BannerView) {
        // When creativeId is null or empty, the plain success overload is used; otherwise it is
        // attached as extra data, so "abc" yields mapOf("creativeId" to "abc").
        val props = ad.auctionResult?.creativeId
        IronLog.ADAPTER_CALLBACK.verbose("creativeId = ${props ?: ""}")
        if (props.isNullOrEmpty()) {
            listener.onAdLoadSuccess(ad, layoutParams)
        } else {
            listener.onAdLoadSuccess(ad, layoutParams, mapOf("creativeId" to props))
        }
    }

    override fun onAdLoadFailed(ad: BannerView, error: BMError) {
        IronLog.ADAPTER_CALLBACK.error("Failed to load, errorCode = ${error.code}, errorMessage = ${error.message}")
        // The BMError code and message are passed through as is; only the error category is
        // derived by BidMachineAdapter.getLoadErrorType.
        listener.onAdLoadFailed(
            BidMachineAdapter.getLoadErrorType(error),
            error.code,
            error.message
        )
    }

    /**
     * Unlike the interstitial path, a banner show failure is not forwarded to the listener.
     */
    override fun onAdShowFailed(ad: BannerView, error: BMError) {
        IronLog.ADAPTER_CALLBACK.error("Failed to show, errorCode = ${error.code}, errorMessage = ${error.message}")
    }

    override fun onAdImpression(ad: BannerView) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onAdClicked(ad: BannerView) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun onAdExpired(ad: BannerView) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }
}
