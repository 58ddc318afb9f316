// Plain stand-ins for the renlarix SDK's crash guard and logging helpers that com.renlarix's files
// call: they write to Android's log.
package com.renlarix.sdk

import android.util.Log

object StabilityHelper {
    /** [source] is a tag, or the object whose class names the tag. */
    fun logException(source: Any, e: Throwable) {
        Log.e(source as? String ?: source.javaClass.simpleName, "caught", e)
    }
}

fun Any.logDebug(message: String) {
    Log.d(javaClass.simpleName, message)
}

fun Any.logError(message: String) {
    Log.e(javaClass.simpleName, message)
}
