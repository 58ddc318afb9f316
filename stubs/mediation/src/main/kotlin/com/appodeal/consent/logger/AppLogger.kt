// Stand-in for the Appodeal SDK's app logger (host program).
package com.appodeal.consent.logger

import android.util.Log

fun appLoggerW(message: String) {
    Log.w("Appodeal", message)
}
