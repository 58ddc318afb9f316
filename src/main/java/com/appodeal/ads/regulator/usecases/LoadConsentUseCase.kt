/*
 * Turns the callback-based ConsentManager.load into a suspend function: the success and error
 * callbacks both hold the continuation, and the caller resumes with a Result<Consent>.
 */
package com.appodeal.ads.regulator.usecases

import android.content.Context

import com.appodeal.consent.ConsentManager

import kotlinx.coroutines.suspendCancellableCoroutine

internal class LoadConsentUseCase(consentManager: ConsentManager) {

    suspend fun loadConsent(context: Context?): Result<Consent> {
        return suspendCancellableCoroutine { cont ->
            ConsentManager.load(
                context,
                LoadSuccessCallback(cont),
                LoadErrorCallback(cont),
            )
        }
    }
}
