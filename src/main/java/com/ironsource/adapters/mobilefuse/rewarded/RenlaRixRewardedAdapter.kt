/*
 * Connects a bidding-based rewarded ad network to LevelPlay mediation. Bidding data comes from the
 * shared network adapter. loadAd builds a rewarded ad from the placement ID and the server bid
 * data, and showAd plays it only once it reports loaded. All calls share the single rewardedAd
 * field: loadAd replaces it, and destroyAd detaches its listener and clears it.
 */
package com.ironsource.adapters.mobilefuse.rewarded

import android.app.Activity
import android.content.Context
import com.ironsource.adapters.mobilefuse.MobileFuseAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import com.renlarix.sdk.RenlaRixRewardedAd
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseRewardedVideo

class RenlaRixRewardedAdapter(networkSettings: NetworkSettings) : LevelPlayBaseRewardedVideo<MobileFuseAdapter?>(networkSettings) {

    /**
     * Holds the ad from the latest successful loadAd setup; null before any load and after
     * destroyAd.
     */
    private var rewardedAd: RenlaRixRewardedAd? = null

    override fun collectBiddingData(adData: AdData?, context: Context, biddingDataCallback: BiddingDataCallback) {
        // When there is no network adapter, the callback still receives onFailure, so bidding gets
        // an answer either way.
        getNetworkAdapter()?.collectBiddingData(context, biddingDataCallback)
            ?: run {
                val errorMessage = "Network adapter is null"
                IronLog.INTERNAL.error(errorMessage)
                biddingDataCallback.onFailure(errorMessage)
            }
    }

    override fun destroyAd(adData: AdData) {
        IronLog.ADAPTER_API.verbose()
        rewardedAd?.setListener(null)
        rewardedAd = null
    }

    /**
     * Returns false when no ad has been created or it was destroyed.
     */
    override fun isAdAvailable(adData: AdData): Boolean =
        rewardedAd?._isLoaded() ?: false

    override fun loadAd(adData: AdData, context: Context, listener: RewardedVideoAdListener) {
        val placementId = adData.getString("placementId")
        IronLog.ADAPTER_API.verbose("placementId = ${placementId ?: ""}")

        // Both parameter checks report code 1002 and return before any ad is created, leaving
        // rewardedAd unchanged.
        if (placementId.isNullOrEmpty()) {
            val errorMessage = "Missing params - placementId"
            IronLog.INTERNAL.error(errorMessage)
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, errorMessage)
            return
        }

        val bidResponse = adData.getServerData()
        if (bidResponse.isNullOrEmpty()) {
            val errorMessage = "serverData is empty"
            IronLog.INTERNAL.error(errorMessage)
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, errorMessage)
            return
        }

        val ad = RenlaRixRewardedAd(context.applicationContext, placementId)
        rewardedAd = ad
        // The listener is attached before loading, so load results reach the mediation listener
        // through the wrapper.
        ad.setListener(RenlaRixRewardedListener(listener))
        ad.loadAdFromBiddingToken(bidResponse)
    }

    override fun showAd(adData: AdData, activity: Activity, listener: RewardedVideoAdListener) {
        IronLog.ADAPTER_API.verbose()
        // Reports code 1001 instead of calling showAd when nothing is loaded.
        if (!isAdAvailable(adData)) {
            listener.onAdShowFailed(1001, "Ad not available")
            return
        }
        rewardedAd?.showAd()
    }
}
