// Stand-in for the Appodeal SDK's app context provider (host program): called members only.
package com.appodeal.ads.modules.common.internal.context

import android.app.Activity
import android.content.Context

/** The host's view of the app: its context, and the activity in front once one is resumed. */
open class ContextProvider(val applicationContext: Context, private val resumedActivity: Activity? = null) {
    open suspend fun awaitResumedActivity(): Activity? = resumedActivity
}
