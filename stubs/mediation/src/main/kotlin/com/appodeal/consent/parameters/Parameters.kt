// Stand-ins for the Appodeal consent manager's request parameters (host program).
package com.appodeal.consent.parameters

import android.app.Activity
import android.content.Context
import com.appodeal.consent.ConsentUpdateRequestParameters

class ConsentUpdateRequestParametersAsync(
    val appKey: String?,
    val adUnitsPresent: Boolean,
    val framework: String?,
    val frameworkVersion: String?,
    val activityProvider: suspend () -> Activity?,
)

fun ConsentUpdateRequestParameters.buildContext(): Context = context.applicationContext
