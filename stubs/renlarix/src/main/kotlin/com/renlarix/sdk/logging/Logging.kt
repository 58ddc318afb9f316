// Plain stand-ins for the renlarix SDK's log capture and request tracking that com.renlarix's
// files call.
package com.renlarix.sdk.logging

import android.util.Log

enum class LogLevel { DEBUG, INFO, WARNING, ERROR }

fun interface DeviceLogListener {
    fun onLogCaptured(level: LogLevel, message: String, tag: String?)
}

object HttpRequestTracker {
    fun logHttpRequest(url: String) {
        Log.d("HttpRequestTracker", url)
    }
}
