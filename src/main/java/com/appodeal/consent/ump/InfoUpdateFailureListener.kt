/*
 * Bridges the UMP consent-info update failure callback to a suspended coroutine by logging the
 * FormError and resuming the continuation with its converted exception.
 */
package com.appodeal.consent.ump

import com.appodeal.consent.logger.ConsentLogger
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

internal class InfoUpdateFailureListener(private val continuation: CancellableContinuation<Any?>) :
    ConsentInformation.OnConsentInfoUpdateFailureListener {

    override fun onConsentInfoUpdateFailure(umpError: FormError) {
        ConsentLogger.logDefaults("[UMP] OnConsentInfoUpdateFailureListener: $umpError")
        // The suspended caller throws at its resume point rather than receiving a value.
        continuation.resumeWithException(umpError.toException())
    }
}
