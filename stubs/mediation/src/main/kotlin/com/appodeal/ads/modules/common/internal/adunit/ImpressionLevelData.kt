// Stand-in for the Appodeal SDK's impression-level revenue data (host program).
package com.appodeal.ads.modules.common.internal.adunit

data class ImpressionLevelData(
    val networkName: String?,
    val revenue: Double?,
    val currency: String?,
    val precision: String?,
)
