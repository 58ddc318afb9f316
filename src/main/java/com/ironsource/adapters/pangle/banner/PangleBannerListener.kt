/*
 * Relays Pangle banner load and interaction callbacks to a mediation BannerAdListener. On a
 * successful load, the ad is first handed to the adapter if it is still reachable, then its view
 * is reported with the stored layout params, and load errors are mapped to an error type.
 */
package com.ironsource.adapters.pangle.banner

import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.logger.IronLog
import java.lang.ref.WeakReference

/**
 * The adapter is weakly held, so if it has been collected the ad is not stored but the load is
 * still reported.
 */
internal class PangleBannerListener(private val listener: BannerAdListener,
                                    private val adapter: WeakReference<PangleBannerAdapter>,
                                    private val layoutParams: FrameLayout.LayoutParams) : PAGBannerAdLoadListener, PAGBannerAdInteractionListener {

    override fun onAdClicked() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    /**
     * Dismissal is only logged and is not forwarded to the listener.
     */
    override fun onAdDismissed() {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun onAdLoaded(bannerAd: PAGBannerAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        adapter.get()?.setBannerAd(bannerAd)
        listener.onAdLoadSuccess(bannerAd.bannerView, layoutParams)
    }

    override fun onAdShowed() {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun onError(code: Int, message: String) {
        IronLog.ADAPTER_CALLBACK.error(String.format("Failed to load - error code = %s, message = %s", code, message))
        // Code 20001 gives no fill and any other code gives an internal error. The raw code and
        // message are passed on unchanged.
        val errorType = when (code) {
            // Pangle reports no fill with this code
            20001 -> AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL
            else -> AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
        }
        listener.onAdLoadFailed(errorType, code, message)
    }
}
