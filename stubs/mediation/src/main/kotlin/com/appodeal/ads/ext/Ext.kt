// Stand-ins for the Appodeal SDK's Kotlin helpers (host program): called members only.
package com.appodeal.ads.ext

import android.util.Log

fun <T> Throwable.asFailure(): Result<T> = Result.failure(this)

fun logInternal(tag: String, message: String) {
    Log.d("Appodeal", "[$tag] $message")
}
