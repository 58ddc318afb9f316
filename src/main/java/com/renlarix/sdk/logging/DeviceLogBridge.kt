/*
 * Forwards each captured log line to at most one listener held by this process-wide object.
 * setListener replaces or clears that listener, and captureLog reads it at call time.
 */
package com.renlarix.sdk.logging

import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy

object DeviceLogBridge {
    /**
     * Volatile so that a listener set on one thread is seen by captureLog calls on other threads.
     */
    @Volatile
    private var listener: DeviceLogListener? = null

    fun captureLog(
        level: LogLevel,
        message: String,
        tag: String?
    ) {
        // Failures inside the listener must never reach the caller.
        val strategy = ExceptionHandlingStrategy.Ignore
        try {
            listener?.onLogCaptured(level, message, tag)
        } catch (e: Throwable) {
            when (strategy) {
                ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException("[Automatically caught]", e)
                ExceptionHandlingStrategy.Ignore -> Unit
            }
        }
    }

    fun setListener(listener: DeviceLogListener?) {
        this.listener = listener
    }
}
