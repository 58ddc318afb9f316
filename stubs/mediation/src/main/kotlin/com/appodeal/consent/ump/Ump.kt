// Stand-ins for the Appodeal consent manager's Google UMP helpers (host program).
package com.appodeal.consent.ump

import android.app.Activity
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.OnConsentFormDismissedListener
import com.appodeal.consent.parameters.buildContext
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

fun FormError.toException(): Exception = Exception("UMP error $errorCode: $message")

fun showConsentForm(activity: Activity, form: ConsentForm?, listener: OnConsentFormDismissedListener?) {
    form?.show(activity) { error -> listener?.onConsentFormDismissed(error?.toException()) }
}

class UmpConsentFormRequest(private val parameters: ConsentUpdateRequestParameters, private val debugState: Any?) {
    operator fun invoke(): ConsentInformation = UserMessagingPlatform.getConsentInformation(parameters.buildContext())
}
