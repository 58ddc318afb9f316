/*
 * Loads a UMP consent form and later shows it on the main thread. prepare switches to the main
 * dispatcher, suspends, and hands its continuation to FormLoadSuccessListener, which also receives
 * this form, and to LoadFailureListener. show starts showConsentForm with whatever umpForm holds
 * at call time.
 */
package com.appodeal.consent.ump

import android.app.Activity
import android.content.Context
import com.appodeal.consent.ConsentForm
import com.appodeal.consent.OnConsentFormDismissedListener
import com.appodeal.consent.logger.ConsentLogger
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class UmpConsentForm: ConsentForm {

    /**
     * Nothing in this class assigns this, so it is null until set from outside, and show passes it
     * on unchanged.
     */
    var umpForm: com.google.android.ump.ConsentForm? = null

    /**
     * Main.immediate runs work at once when the caller is already on the main thread, and
     * otherwise posts it there.
     */
    private val mainDispatcher = Dispatchers.Main.immediate
    private val scope = CoroutineScope(mainDispatcher)

    suspend fun prepare(context: Context): Result<Unit> {
        ConsentLogger.logDefaults("[UMP] UmpConsentForm - prepare")
        return withContext(mainDispatcher) {
            // The coroutine stays suspended until one of the listeners resumes cont.
            suspendCancellableCoroutine { cont ->

                val successListener = FormLoadSuccessListener(this@UmpConsentForm, cont)
                val failureListener = LoadFailureListener(cont)

                UserMessagingPlatform.loadConsentForm(
                    context,
                    successListener,
                    failureListener
                )
            }
        }
    }

    override fun show(activity: Activity, listener: OnConsentFormDismissedListener?) {
        // show does not suspend, so it launches in the class scope and returns before the form
        // appears.
        scope.launch {
            showConsentForm(activity, umpForm, listener)
        }
    }
}
