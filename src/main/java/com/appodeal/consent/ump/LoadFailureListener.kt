/*
 * Turns a UMP consent-form load failure into an exception inside the coroutine that
 * UmpConsentForm.prepare suspends, after logging the FormError.
 */
package com.appodeal.consent.ump

import com.appodeal.consent.logger.ConsentLogger
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

internal class LoadFailureListener(private val continuation: CancellableContinuation<Result<Unit>>) :
    UserMessagingPlatform.OnConsentFormLoadFailureListener {

    override fun onConsentFormLoadFailure(umpError: FormError) {
        ConsentLogger.logDefaults("[UMP] UmpConsentForm - OnConsentFormLoadFailureListener: $umpError")
        // No Result value is delivered, so prepare throws instead of returning a failed Result.
        continuation.resumeWithException(umpError.toException())
    }
}
