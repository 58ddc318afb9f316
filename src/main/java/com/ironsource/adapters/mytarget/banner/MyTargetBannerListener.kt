/*
 * Forwards MyTarget banner view events to the mediation BannerAdListener. A load hands over the
 * view together with the layout params fixed at load time, and a no-ad result reports the
 * network's own code and message. A click becomes clicked, and a show becomes opened.
 */
package com.ironsource.adapters.mytarget.banner

import android.widget.FrameLayout
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
import com.ironsource.mediationsdk.logger.IronLog
import com.my.target.ads.MyTargetView
import com.my.target.common.models.IAdLoadingError

/**
 * MyTarget SDK banner listener.
 */
class MyTargetBannerListener(
    private val listener: BannerAdListener,
    private val layoutParams: FrameLayout.LayoutParams
) : MyTargetView.MyTargetViewListener {

    override fun onLoad(myTargetView: MyTargetView) {
        IronLog.ADAPTER_CALLBACK.verbose()

        listener.onAdLoadSuccess(myTargetView, layoutParams)
    }

    /**
     * The network's error code and message are passed through unchanged as an internal-type
     * failure.
     */
    override fun onNoAd(iAdLoadingError: IAdLoadingError, myTargetView: MyTargetView) {
        IronLog.ADAPTER_CALLBACK.error("Failed to load ad, errorCode = ${iAdLoadingError.code}, errorMessage = ${iAdLoadingError.message}")

        listener.onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, iAdLoadingError.code, iAdLoadingError.message)
    }

    override fun onClick(myTargetView: MyTargetView) {
        IronLog.ADAPTER_CALLBACK.verbose()

        listener.onAdClicked()
    }

    override fun onShow(myTargetView: MyTargetView) {
        IronLog.ADAPTER_CALLBACK.verbose()

        listener.onAdOpened()
    }
}
