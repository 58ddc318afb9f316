/*
 * Loads and shows bid-based MyTarget interstitials for LevelPlay mediation. loadAd checks the slot
 * id and bid payload, resets availability, and creates an InterstitialAd whose
 * MyTargetInterstitialListener gets the mediation listener plus a weak reference to this adapter.
 * An ad counts as available only when an instance exists and isAdAvailableFlag is true, and showAd
 * refuses otherwise. destroyAd releases the instance.
 */
package com.ironsource.adapters.mytarget.interstitial

import android.app.Activity
import android.content.Context
import com.ironsource.adapters.mytarget.MyTargetAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import com.my.target.ads.InterstitialAd
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseInterstitial
import java.lang.ref.WeakReference

class MyTargetInterstitialAdapter(networkSettings: NetworkSettings) :
    LevelPlayBaseInterstitial<MyTargetAdapter>(networkSettings) {

    /**
     * MyTarget interstitial ad instance.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Interstitial ad availability flag.
     */
    private var isAdAvailableFlag = false

    override fun collectBiddingData(
        adData: AdData?,
        context: Context,
        biddingDataCallback: BiddingDataCallback
    ) {
        IronLog.ADAPTER_API.verbose()
        // This works the same way as the banner: bidding tokens come from the shared network
        // adapter, and a missing adapter fails the callback.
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

        // Unlike the banner, destroy() runs directly on the calling thread. Nulling the field
        // makes isAdAvailable false afterwards.
        interstitialAd?.destroy()
        interstitialAd = null
    }

    override fun isAdAvailable(adData: AdData): Boolean {
        return interstitialAd != null && isAdAvailableFlag
    }

    override fun loadAd(
        adData: AdData,
        context: Context,
        listener: InterstitialAdListener
    ) {
        val placementId = adData.getString("slotId")
        IronLog.ADAPTER_API.verbose("slotId = ${placementId.orEmpty()}")

        val slotId = placementId?.toIntOrNull()
        if (slotId == null) {
            val message = "error parsing placement"
            IronLog.INTERNAL.error(message)
            listener.onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1002, message)
            return
        }

        val bidPayload = adData.serverData
        if (bidPayload.isNullOrEmpty()) {
            val message = "serverData is empty"
            IronLog.INTERNAL.error(message)
            listener.onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1002, message)
            return
        }

        // The flag is cleared before the new request, so isAdAvailable stays false until something
        // sets it again through the internal setter. This class never sets it to true itself.
        setInterstitialAdAvailability(false)

        interstitialAd = InterstitialAd(slotId, context.applicationContext).apply {
            // The weak reference lets the listener reach this adapter without keeping it alive.
            setListener(MyTargetInterstitialListener(listener, WeakReference(this@MyTargetInterstitialAdapter)))
            customParams.setCustomParam("mediation", "8")
            loadFromBid(bidPayload)
        }
    }

    internal fun setInterstitialAdAvailability(isAdAvailable: Boolean) {
        isAdAvailableFlag = isAdAvailable
    }

    override fun showAd(
        adData: AdData,
        activity: Activity,
        listener: InterstitialAdListener
    ) {
        IronLog.ADAPTER_API.verbose()

        // Both a live instance and the flag are required. For example, after destroyAd the flag
        // may still be true, but the null instance fails the check.
        if (!isAdAvailable(adData)) {
            val message = "Ad is not available"
            IronLog.INTERNAL.error(message)
            listener.onAdShowFailed(1001, message)
            return
        }

        interstitialAd?.show()
    }
}
