/*
 * Immutable Binder record; data-class equality compares all five constructor fields.
 */
package com.appodeal.ads.networking.binders

data class Advertising(
    val ifa: String,
    val advertisingTracking: String,
    val advertisingIdGenerated: Boolean,
    val appSetId: String?,
    val appSetIdScope: String?,
) : Binder
