/*
 * Turns the UMP form-load success callback into the resumption of a suspended coroutine, and hands
 * the loaded ConsentForm to the UmpConsentForm wrapper first.
 */
package com.appodeal.consent.ump

import com.appodeal.consent.logger.ConsentLogger
import com.google.android.ump.ConsentForm
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class FormLoadSuccessListener(
    private val form: UmpConsentForm,
    private val continuation: CancellableContinuation<Result<Unit>>,
) : UserMessagingPlatform.OnConsentFormLoadSuccessListener {

    override fun onConsentFormLoadSuccess(umpForm: ConsentForm) {
        ConsentLogger.logDefaults("[UMP] UmpConsentForm - OnConsentFormLoadSuccessListener")
        // The loaded form is kept for show before the waiting prepare goes on.
        form.umpForm = umpForm
        // Success carries only Unit, so the form itself reaches later code through the wrapper's
        // field set above.
        continuation.resume(Result.success(Unit))
    }
}
