/*
 * Records that debug settings were skipped for the given hashed device id.
 */
package com.appodeal.consent.debug

internal data class UnregisteredDevice(val deviceId: String) : DebugState
