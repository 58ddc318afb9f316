// Stand-ins for the Appodeal consent manager (host program): called members only. Its consent
// server can't be had here: it answers from the status that it holds.
package com.appodeal.consent

import android.app.Activity
import android.content.Context

enum class CmpType { Ump, None }

enum class ConsentStatus { Unknown, Required, NotRequired, Obtained }

enum class PrivacyOptionsRequirementStatus { Unknown, Required, NotRequired }

enum class ConsentDebugGeography { EEA, NotEEA }

data class ConsentDebugSettings(val geography: ConsentDebugGeography, val testDeviceIds: List<String>)

data class ConsentUpdateRequestParameters(
    val context: Context,
    val key: String,
    val sdk: String,
    val sdkVersion: String,
    val tagForUnderAgeOfConsent: Boolean,
)

sealed class ConsentManagerError(message: String) : Exception(message) {
    class InternalError(message: String) : ConsentManagerError(message)
}

interface ConsentInformation

data class ConsentInformationResult(
    val status: ConsentStatus,
    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus,
) : ConsentInformation

data class GoogleConsentInformation(val information: com.google.android.ump.ConsentInformation) : ConsentInformation

fun interface OnConsentFormDismissedListener {
    fun onConsentFormDismissed(error: Throwable?)
}

interface ConsentForm {
    fun show(activity: Activity, listener: OnConsentFormDismissedListener?)
}

fun interface ConsentLoadSuccessListener {
    fun onLoaded(status: ConsentStatus)
}

fun interface ConsentLoadErrorListener {
    fun onError(error: ConsentManagerError)
}

fun interface ConsentInfoUpdateListener {
    fun onUpdated(status: ConsentStatus?, error: ConsentManagerError?)
}

object ConsentManager {
    var debugSettings: ConsentDebugSettings? = null
    var status = ConsentStatus.Unknown

    fun load(context: Context?, success: ConsentLoadSuccessListener, error: ConsentLoadErrorListener) {
        if (context == null) error.onError(ConsentManagerError.InternalError("No context")) else success.onLoaded(status)
    }

    fun requestConsentInfoUpdate(
        parameters: com.appodeal.consent.parameters.ConsentUpdateRequestParametersAsync,
        callback: ConsentInfoUpdateListener,
    ) {
        if (parameters.appKey == null) callback.onUpdated(null, ConsentManagerError.InternalError("No app key"))
        else callback.onUpdated(status, null)
    }
}
