/*
 * Bridges AppLovin's load, click, display, playback and reward callbacks for a rewarded ad onto
 * the mediation RewardedVideoAdListener, logging each one. On load, it hands the ad and an
 * availability flag to the adapter, which is held through a weak reference. If that adapter has
 * been collected, the bookkeeping is skipped but the mediation listener is still notified. The
 * reward is granted when playback ends, not from the server-side validation callbacks, which only
 * log.
 */
package com.ironsource.adapters.applovin.rewarded

import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.ironsource.adapters.applovin.AppLovinAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.logger.IronLog
import java.lang.ref.WeakReference

class AppLovinRewardedListener(
    private val listener: RewardedVideoAdListener,
    private val adapter: WeakReference<AppLovinRewardedAdapter>
) : AppLovinAdLoadListener, AppLovinAdClickListener, AppLovinAdDisplayListener,
    AppLovinAdVideoPlaybackListener, AppLovinAdRewardListener {

    override fun adReceived(appLovinAd: AppLovinAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        // The ad is stored and flagged available before success is reported, so the adapter
        // already holds a showable ad when the mediation layer learns of the load; each get() is
        // evaluated separately.
        adapter.get()?.setLoadedAppLovinAd(appLovinAd)
        adapter.get()?.setRewardedAdAvailability(true)
        listener.onAdLoadSuccess()
    }

    override fun failedToReceiveAd(code: Int) {
        // The raw AppLovin code is passed through unchanged as the mediation error code, while
        // getErrorString and getLoadErrorType derive the text and the load error category from it.
        val message = AppLovinAdapter.getErrorString(code)
        IronLog.ADAPTER_CALLBACK.error(
            String.format(
                "Failed to load, errorCode = %s, errorMessage = %s",
                code,
                message
            )
        )
        // Only the availability flag is cleared here; any previously stored ad is left as is.
        adapter.get()?.setRewardedAdAvailability(false)
        listener.onAdLoadFailed(AppLovinAdapter.getLoadErrorType(code), code, message)
    }

    override fun adClicked(appLovinAd: AppLovinAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClicked()
    }

    override fun adDisplayed(appLovinAd: AppLovinAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdOpened()
    }

    override fun adHidden(appLovinAd: AppLovinAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdClosed()
    }

    override fun videoPlaybackBegan(appLovinAd: AppLovinAd) {
        IronLog.ADAPTER_CALLBACK.verbose()
        listener.onAdStarted()
    }

    override fun videoPlaybackEnded(
        appLovinAd: AppLovinAd,
        percentViewed: Double,
        fullyWatched: Boolean
    ) {
        IronLog.ADAPTER_CALLBACK.verbose()
        // onAdEnded is reported on every playback end, and onAdRewarded follows only when
        // fullyWatched is true; percentViewed is ignored, so 99.0 percent viewed with fullyWatched
        // false earns no reward.
        listener.onAdEnded()

        if (fullyWatched) {
            listener.onAdRewarded()
        }
    }

    /**
     * This and the next three reward-validation callbacks only log, so validation outcomes never
     * change what the mediation listener receives.
     */
    override fun validationRequestFailed(appLovinAd: AppLovinAd, responseCode: Int) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun userOverQuota(appLovinAd: AppLovinAd, response: Map<String?, String?>) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun userRewardRejected(appLovinAd: AppLovinAd, response: Map<String?, String?>) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }

    override fun userRewardVerified(appLovinAd: AppLovinAd, response: Map<String?, String?>) {
        IronLog.ADAPTER_CALLBACK.verbose()
    }
}
