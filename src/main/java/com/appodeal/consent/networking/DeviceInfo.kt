/*
 * Holds device type, locale and color theme strings built by BodyBuilder.
 */
package com.appodeal.consent.networking

internal class DeviceInfo(val type: String, val locale: String, val colorTheme: String)
