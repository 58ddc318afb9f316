/*
 * Translates Bidon banner events into calls on the unified banner callback, converting auction
 * info, errors and ad values with extension helpers. Load events read the owner's banner view at
 * that moment, so it must already be set; shown events are ignored.
 */
package com.appodeal.ads.adapters.bidon.banner

import com.appodeal.ads.ShowError
import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData
import com.appodeal.ads.adapters.bidon.ext.toUnifiedAuctionData
import com.appodeal.ads.adapters.bidon.ext.toUnifiedImpressionLevelData
import com.appodeal.ads.adapters.bidon.ext.toUnifiedLoadAdError
import com.appodeal.ads.unified.UnifiedBannerCallback
import org.bidon.sdk.ads.Ad
import org.bidon.sdk.ads.AuctionInfo
import org.bidon.sdk.ads.banner.BannerListener
import org.bidon.sdk.config.BidonError
import org.bidon.sdk.logs.analytic.AdValue

internal class BannerListenerAdapter(
    private val owner: BidonBannerAdapter,
    private val callback: UnifiedBannerCallback
) : BannerListener {

    override fun onAdLoaded(
        ad: Ad,
        auctionInfo: AuctionInfo,
    ) {
        // If the owner has no view or the view has no size, the load event is dropped and the
        // callback hears nothing.
        val bannerView = owner.bannerView ?: return
        val adSize = bannerView.adSize ?: return
        val auctionData = auctionInfo.toUnifiedAuctionData()
        // Load-time impression data carries no AdValue and passes false, unlike the revenue event
        // below.
        val impressionLevelData: ImpressionLevelData = ad.toUnifiedImpressionLevelData(null, false)
        callback.onAdditionalInfoLoaded(auctionData)
        callback.onAdLoaded(bannerView, adSize.heightDp, impressionLevelData)
    }

    override fun onAdShowFailed(cause: BidonError) {
        callback.onAdShowFailed(ShowError.NetworkShowError.ErrorOnCallback(cause.toString()))
    }

    override fun onAdShown(ad: Ad) = Unit

    override fun onAdClicked(ad: Ad) {
        callback.onAdClicked()
    }

    override fun onRevenuePaid(
        ad: Ad,
        adValue: AdValue,
    ) {
        val impressionLevelData = ad.toUnifiedImpressionLevelData(adValue, true)
        callback.onAdRevenueReceived(impressionLevelData)
    }

    override fun onAdExpired(ad: Ad) {
        callback.onAdExpired()
    }

    override fun onAdLoadFailed(
        auctionResult: AuctionInfo?,
        cause: BidonError,
    ) {
        // Auction info, when present, is reported before the failure so the callback gets it even
        // for a failed load.
        auctionResult?.let { callback.onAdditionalInfoLoaded(it.toUnifiedAuctionData()) }
        callback.onAdLoadFailed(cause.toUnifiedLoadAdError())
    }
}
