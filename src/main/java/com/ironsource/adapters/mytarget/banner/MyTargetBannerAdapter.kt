/*
 * Loads a bid-based MyTarget banner for the LevelPlay mediation layer and reports the results
 * through a BannerAdListener. loadAd checks the slot id, maps the requested ISBannerSize to a
 * MyTarget AdSize and checks the bid payload. It then builds a MyTargetView whose
 * MyTargetBannerListener carries matching centered layout params. The view stays in bannerAdView
 * until destroyAd hands it to the main thread to be destroyed, and bidding tokens come from the
 * shared network adapter.
 */
package com.ironsource.adapters.mytarget.banner

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import com.ironsource.adapters.mytarget.MyTargetAdapter
import com.ironsource.mediationsdk.AdapterUtils
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import com.my.target.ads.MyTargetView
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseBanner

class MyTargetBannerAdapter(networkSettings: NetworkSettings) : LevelPlayBaseBanner<MyTargetAdapter>(networkSettings) {

    /**
     * Holds the banner from the most recent loadAd that passed validation; destroyAd clears it.
     */
    private var bannerAdView: MyTargetView? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun collectBiddingData(
        adData: AdData?,
        context: Context,
        biddingDataCallback: BiddingDataCallback
    ) {
        IronLog.ADAPTER_API.verbose()
        // Bidding data is collected by the shared network adapter. When none is attached, the
        // callback fails at once instead of waiting.
        val adapter = networkAdapter
        if (adapter == null) {
            val message = "Network adapter is null"
            IronLog.INTERNAL.error(message)
            biddingDataCallback.onFailure(message)
            return
        }
        adapter.collectBiddingData(context, biddingDataCallback)
    }

    override fun destroyAd(adData: AdData) {
        IronLog.ADAPTER_API.verbose()

        // The reference is cleared right away while destroy() runs later on the main looper, so a
        // second destroyAd finds null and does nothing.
        bannerAdView?.let { ad ->
            mainHandler.post { ad.destroy() }
            bannerAdView = null
        }
    }

    override fun loadAd(
        adData: AdData,
        activity: Activity,
        bannerSize: ISBannerSize,
        listener: BannerAdListener
    ) {
        val placementId = adData.getString("slotId")
        IronLog.ADAPTER_API.verbose("slotId = ${placementId.orEmpty()}")

        // A slotId of "123" becomes 123. A missing, blank or non-numeric value such as "abc" gives
        // null and fails the load before any view is made.
        val slotId = placementId?.toIntOrNull()
        if (slotId == null) {
            val message = "error parsing placement"
            IronLog.INTERNAL.error(message)
            listener.onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1002, message)
            return
        }

        val context = activity.applicationContext
        // The size is checked before the payload, so an unsupported size fails even when a bid is
        // present. The order of these checks decides which error is reported.
        val adSize = getBannerSize(bannerSize, context)
        if (adSize == null) {
            val message = "Unsupported banner size"
            IronLog.INTERNAL.error(message)
            listener.onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1000, message)
            return
        }

        val bidPayload = adData.serverData
        if (bidPayload.isNullOrEmpty()) {
            val message = "serverData is empty"
            IronLog.INTERNAL.error(message)
            listener.onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1002, message)
            return
        }

        // Derived from the same size description as adSize, so the params match the MyTarget size
        // that was requested.
        val layoutParams = getBannerLayoutParams(bannerSize, context)

        // The listener is attached before loadFromBid starts the request, so it is in place for
        // the load result.
        bannerAdView = MyTargetView(context).apply {
            setSlotId(slotId)
            setAdSize(adSize)
            setListener(MyTargetBannerListener(listener, layoutParams))
            loadFromBid(bidPayload)
        }
    }

    private fun getBannerSize(size: ISBannerSize, context: Context): MyTargetView.AdSize? {
        // Only the descriptions BANNER, SMART and RECTANGLE are accepted, and any other gives
        // null, which fails loadAd. SMART picks 728x90 on large screens and 320x50 otherwise.
        return when (size.description) {
            "BANNER" -> MyTargetView.AdSize.ADSIZE_320x50
            "SMART" -> if (AdapterUtils.isLargeScreen(context)) {
                MyTargetView.AdSize.ADSIZE_728x90
            } else {
                MyTargetView.AdSize.ADSIZE_320x50
            }
            "RECTANGLE" -> MyTargetView.AdSize.ADSIZE_300x250
            else -> null
        }
    }

    private fun getBannerLayoutParams(size: ISBannerSize, context: Context): FrameLayout.LayoutParams {
        // Sizes are given in dp and converted to pixels for the context, e.g. BANNER is 320x50 dp.
        // loadAd only calls this after getBannerSize accepted the description, so the 0x0 fallback
        // is not reached from there.
        val params = when (size.description) {
            "BANNER" -> FrameLayout.LayoutParams(
                AdapterUtils.dpToPixels(context, 320),
                AdapterUtils.dpToPixels(context, 50)
            )
            "SMART" -> if (AdapterUtils.isLargeScreen(context)) {
                FrameLayout.LayoutParams(
                    AdapterUtils.dpToPixels(context, 728),
                    AdapterUtils.dpToPixels(context, 90)
                )
            } else {
                FrameLayout.LayoutParams(
                    AdapterUtils.dpToPixels(context, 320),
                    AdapterUtils.dpToPixels(context, 50)
                )
            }
            "RECTANGLE" -> FrameLayout.LayoutParams(
                AdapterUtils.dpToPixels(context, 300),
                AdapterUtils.dpToPixels(context, 250)
            )
            else -> FrameLayout.LayoutParams(0, 0)
        }
        // Centers the banner inside the container it is placed in.
        params.gravity = Gravity.CENTER
        return params
    }
}
