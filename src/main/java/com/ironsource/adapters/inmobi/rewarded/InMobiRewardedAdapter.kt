/*
 * Connects a mediation rewarded-video ad unit to an InMobi interstitial object that serves as the
 * rewarded ad. loadAd checks that serverData is present and that placementId is numeric. It then
 * builds the InMobi instance on the main thread, with an InMobiRewardedListener that passes InMobi
 * events to the mediation listener, and loads it with the serverData bytes. showAd checks
 * readiness through isAdAvailable and shows the ad on the main thread, while destroyAd only clears
 * the held reference.
 */
package com.ironsource.adapters.inmobi.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.inmobi.ads.InMobiInterstitial
import com.ironsource.adapters.inmobi.InMobiAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.bidding.BiddingDataCallback
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.model.NetworkSettings
import com.unity3d.mediation.adapters.levelplay.LevelPlayBaseRewardedVideo

import kotlin.text.Charsets

/**
 * InMobi rewarded video adapter.
 *
 * Holds at most one [InMobiInterstitial]:
 *   - loadAd   : create the instance on the main thread and call [InMobiInterstitial.load].
 *   - destroyAd: drop the reference.
 *   - showAd   : call [InMobiInterstitial.show] on the main thread.
 */
class InMobiRewardedAdapter(
    networkSettings: NetworkSettings
) : LevelPlayBaseRewardedVideo<InMobiAdapter>(networkSettings) {

    /**
     * Handler on the main looper; creating, loading and showing the InMobi object are all posted
     * through it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Assigned only inside the posted load block, so it stays null, or keeps the previous ad,
     * until that block runs; each new load replaces the earlier instance.
     */
    private var rewardedAd: InMobiInterstitial? = null

    override fun collectBiddingData(
        adData: AdData?,
        context: Context,
        biddingDataCallback: BiddingDataCallback
    ) {
        // When networkAdapter is null, the fallback logs and answers the callback with onFailure
        // rather than leaving it without a reply.
        networkAdapter?.collectBiddingData(biddingDataCallback) ?: run {
            val msg = "Network adapter is null"
            IronLog.INTERNAL.error(msg)
            biddingDataCallback.onFailure(msg)
        }
    }

    override fun destroyAd(adData: AdData) {
        IronLog.ADAPTER_API.verbose()
        rewardedAd = null
    }

    override fun isAdAvailable(adData: AdData): Boolean {
        // A null ad and an ad whose isReady is false both give false, for example before the
        // posted load block has run.
        return rewardedAd?.isReady == true
    }

    override fun loadAd(adData: AdData, context: Context, listener: RewardedVideoAdListener) {
        val placementIdStr = adData.getString("placementId")
        IronLog.ADAPTER_API.verbose("placementId = ${placementIdStr.orEmpty()}")

        val serverData = adData.serverData
        // Both null and empty serverData are rejected with code 1002 before any InMobi object is
        // built.
        if (serverData.isNullOrEmpty()) {
            val msg = "Missing params - serverData"
            IronLog.INTERNAL.error(msg)
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, msg)
            return
        }

        // toLongOrNull turns a missing or non-numeric id into null, so "12ab" fails and "1234"
        // becomes 1234L; both failure cases report code 1002.
        val placementId = placementIdStr?.toLongOrNull()
        if (placementId == null) {
            val msg = "Missing params - placementId"
            IronLog.INTERNAL.error(msg)
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1002, msg)
            return
        }

        // Because this work is posted, loadAd returns before the instance exists; the load result
        // arrives later through InMobiRewardedListener.
        mainHandler.post {
            rewardedAd = InMobiInterstitial(
                context.applicationContext,
                placementId,
                InMobiRewardedListener(listener)
            )
            // serverData is read again here after passing the non-empty check above, and is sent
            // as UTF-8 bytes.
            rewardedAd?.load(adData.serverData.toByteArray(Charsets.UTF_8))
        }
    }

    override fun showAd(adData: AdData, activity: Activity, listener: RewardedVideoAdListener) {
        IronLog.ADAPTER_API.verbose()
        if (!isAdAvailable(adData)) {
            val msg = "InMobi rewarded video ad is not ready"
            IronLog.INTERNAL.error(msg)
            listener.onAdShowFailed(1000, msg)
            return
        }
        // The reference is captured before posting, so a destroyAd that clears the field
        // afterwards does not cancel the queued show.
        val ad = rewardedAd ?: return
        // show runs later on the main thread; display outcomes come back through the listener, not
        // through this method.
        mainHandler.post { ad.show() }
    }
}
