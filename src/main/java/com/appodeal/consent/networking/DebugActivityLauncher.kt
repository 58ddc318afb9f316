/*
 * Exposes a suspend call that passes the stored context to resolve and returns its DebugState or
 * null.
 */
package com.appodeal.consent.networking

import android.content.Context
import com.appodeal.consent.debug.resolve
import com.appodeal.consent.debug.DebugState

internal class DebugActivityLauncher(private val context: Context) {

    suspend fun resolveDebugSettings(): DebugState? {
        return resolve(context)
    }
}
