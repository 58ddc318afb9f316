// Stand-ins for the Appodeal Bidon adapter's mappings (vendor internal type): Bidon's types into
// the Appodeal host's.
package com.appodeal.ads.adapters.bidon.ext

import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData
import com.appodeal.ads.networking.LoadingError
import org.bidon.sdk.ads.Ad
import org.bidon.sdk.ads.AuctionInfo
import org.bidon.sdk.config.BidonError
import org.bidon.sdk.logs.analytic.AdValue
import org.bidon.sdk.logs.analytic.Precision
import org.json.JSONObject

fun AuctionInfo.toUnifiedAuctionData(): JSONObject = JSONObject().put("auction_id", auctionId)

fun Ad.toUnifiedImpressionLevelData(adValue: AdValue?, isRevenuePaid: Boolean): ImpressionLevelData =
    ImpressionLevelData(
        networkName = networkName,
        revenue = adValue?.adRevenue.takeIf { isRevenuePaid },
        currency = adValue?.currency,
        precision = when (adValue?.precision) {
            Precision.Precise -> "exact"
            Precision.Estimated -> "estimated"
            null -> null
        },
    )

fun BidonError.toUnifiedLoadAdError(): LoadingError = LoadingError(toString())
