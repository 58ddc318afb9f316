/*
 * Turns the callback-based ConsentManager.requestConsentInfoUpdate into a suspend function that
 * returns Result<Consent>. The app key, the ad-units flag, and the framework name and version are
 * packed into async update parameters.
 */
package com.appodeal.ads.regulator.usecases

import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.parameters.ConsentUpdateRequestParametersAsync

import kotlinx.coroutines.suspendCancellableCoroutine

internal class RequestConsentInfoUseCase(
    consentManager: ConsentManager,
    private val contextProvider: ContextProvider
) {

    suspend fun requestConsentInfoUpdate(
        appKey: String?,
        adUnitsPresent: Boolean,
        framework: String?,
        frameworkVersion: String?
    ): Result<Consent> {
        // The parameters get contextProvider::awaitResumedActivity as a function reference rather
        // than an activity, so ConsentManager decides when to look one up. The outcome comes back
        // through the ConsentUpdateCallback that holds this continuation.
        return suspendCancellableCoroutine { cont ->
            ConsentManager.requestConsentInfoUpdate(
                ConsentUpdateRequestParametersAsync(
                    appKey,
                    adUnitsPresent,
                    framework,
                    frameworkVersion,
                    contextProvider::awaitResumedActivity,
                ),
                ConsentUpdateCallback(cont),
            )
        }
    }
}
