/*
 * Preloads the privacy options form using the same context, parameters, consent cache and debug
 * state as the consent request, and logs whether it worked.
 */
package com.appodeal.consent.networking

import android.content.Context
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.debug.DebugState
import com.appodeal.consent.logger.ConsentLogger

internal class PrivacyOptionsPreloader(
    private val fileLoader: ConsentFileLoader,
    private val context: Context,
    private val parameters: ConsentUpdateRequestParameters,
    private val privacyPreferences: ConsentCache,
    private val debugSettings: DebugState?,
) {

    /**
     * A new PrivacyOptionsFormPreloader is made on each call; a failed Result is only logged, not
     * returned or rethrown, so the caller learns nothing of the outcome.
     */
    suspend fun preload() {
        val preloader = PrivacyOptionsFormPreloader()
        preloader.preloadPrivacyOptionsForm(
            context = context,
            parameters = parameters,
            privacyPreferences = privacyPreferences,
            debugSettings = debugSettings,
        ).onSuccess {
            ConsentLogger.log("[FileLoader] - Privacy options form preload succeeded")
        }.onFailure { error ->
            ConsentLogger.log("[FileLoader] - Privacy options form preload failed: $error")
        }
    }
}
