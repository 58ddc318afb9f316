/*
 * Writes consent messages to Logcat under one tag, shortening long ones and adding the calling
 * thread.
 */
package com.appodeal.consent.logger

import android.util.Log

internal object ConsentLogger {

    private const val TAG = "ConsentManager"

    fun log(message: String, throwable: Throwable?, level: Int) {
        val msg = buildString {
            // Messages over 200 characters keep only the first 100 and the last 20, so a
            // 250-character message logs as 123 characters before the thread suffix.
            if (message.length > 200) {
                append(message.take(100)).append("...").append(message.takeLast(20))
            } else {
                append(message)
            }
            append(", thread ").append(Thread.currentThread())
        }

        // Levels other than the five named ones fall back to debug.
        when (level) {
            Log.VERBOSE -> Log.v(TAG, msg, throwable)
            Log.DEBUG -> Log.d(TAG, msg, throwable)
            Log.INFO -> Log.i(TAG, msg, throwable)
            Log.WARN -> Log.w(TAG, msg, throwable)
            Log.ERROR -> Log.e(TAG, msg, throwable)
            else -> Log.d(TAG, msg, throwable)
        }
    }

    fun logDefaults(
        message: String,
        throwable: Throwable? = null,
        level: Int = Log.DEBUG
    ) = log(message, throwable, level)
}
