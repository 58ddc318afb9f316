/*
 * Turns each debug state into the warning text that is logged once debug settings are resolved.
 */
package com.appodeal.consent.debug

internal object DebugMessages {

    fun describe(debug: DebugState): String = when (debug) {
        is ActiveDebugGeography ->
            "[Appodeal CMP] Debug geography ${debug.geography} applied"
        ReleaseBuildDebugState ->
            "[Appodeal CMP] Debug settings ignored - release build"
        is UnregisteredDevice ->
            "[Appodeal CMP] Debug settings ignored - this device is not registered. " +
                "Add testDeviceIds = [\"${debug.deviceId}\"] to ConsentDebugSettings."
    }
}
