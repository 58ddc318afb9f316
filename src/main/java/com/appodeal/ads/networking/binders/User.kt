/*
 * Immutable Binder record of user values; userLocale, userTimezone and userLocalTime cannot be
 * null.
 */
package com.appodeal.ads.networking.binders

import org.json.JSONObject

data class User(
    val userId: String?,
    val userLocale: String,
    val userIabConsentData: JSONObject?,
    val userToken: JSONObject?,
    val userAgent: String?,
    val userTimezone: String,
    val userLocalTime: Long,
) : Binder
