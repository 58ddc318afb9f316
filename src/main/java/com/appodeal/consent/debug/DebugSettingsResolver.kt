/*
 * Decides whether consent debug settings take effect on this device and logs the outcome. resolve
 * reads the settings held by ConsentManager and passes resolveSettings the debuggable flag plus
 * lazy checks for the emulator and the device id. Because the checks are lazy, a release build
 * never runs either one, and an emulator never reads the id. The id that is compared is a hash of
 * the ANDROID_ID.
 */
package com.appodeal.consent.debug

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.appodeal.consent.ConsentDebugSettings
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.logger.ConsentLogger
import java.security.MessageDigest

/**
 * Returns null and logs nothing when no debug settings are set; any exception is logged as a
 * warning and also gives null.
 */
internal fun resolve(context: Context): DebugState? =
    runCatching {
        ConsentManager.debugSettings?.resolveSettings(
            debuggable = context.applicationInfo.isDebuggable,
            isEmulator = ::isEmulator,
            deviceId = { getDeviceId(context) }
        )
    }.onFailure { cause ->
        ConsentLogger.log(
            message = "[Appodeal CMP] Debug settings ignored - could not resolve them",
            throwable = cause,
            level = Log.WARN
        )
    }.getOrNull()?.also { result ->
        ConsentLogger.logDefaults(DebugMessages.describe(result), level = Log.WARN)
    }

private inline val ApplicationInfo.isDebuggable: Boolean
    get() = flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

internal fun ConsentDebugSettings.resolveSettings(
    debuggable: Boolean,
    isEmulator: () -> Boolean,
    deviceId: () -> String
): DebugState = when {
    !debuggable -> ReleaseBuildDebugState
    // An emulator always gets the debug geography; on a real device the hashed id must appear in
    // testDeviceIds, compared ignoring case.
    isEmulator() -> ActiveDebugGeography(geography)
    else -> deviceId().let { id ->
        if (testDeviceIds.any { it.equals(id, ignoreCase = true) }) ActiveDebugGeography(geography)
        else UnregisteredDevice(deviceId = id)
    }
}

private fun isEmulator(): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        Build.FINGERPRINT.let { signature ->
            signature.contains("generic") ||
                    signature.contains("emulator") ||
                    Build.HARDWARE.contains("ranchu")
        }
    } else {
        Build.DEVICE.startsWith("generic")
    }
}

private fun getDeviceId(context: Context): String =
    context.hashedAndroidId()

// Uppercase hex MD5 of the ANDROID_ID, compared against the configured test device ids.
internal fun Context.hashedAndroidId(): String {
    // A missing ANDROID_ID is hashed as an empty string instead of failing; each digest byte
    // prints as two digits, so 10 becomes 0A and -1 becomes FF, which gives 32 characters.
    val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
    return MessageDigest.getInstance("MD5")
        .digest(androidId.toByteArray())
        .joinToString(separator = "") { "%02X".format(it) }
}
