/*
 * Clears stored consent by the concrete type of the information passed, and turns anything thrown
 * into a failed Result instead of letting it propagate.
 */
package com.appodeal.consent.revoke

import android.content.Context
import com.appodeal.consent.ConsentInformation
import com.appodeal.consent.ConsentInformationResult
import com.appodeal.consent.GoogleConsentInformation
import com.appodeal.consent.cache.CacheRegistry
import com.appodeal.consent.cache.ConsentCache
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ConsentRevoker {

    suspend fun revoke(context: Context, cache: ConsentCache, information: ConsentInformation?): Result<Unit> {
        return runCatching {
            when (information) {
                is GoogleConsentInformation -> {
                    UserMessagingPlatform.getConsentInformation(context).reset()
                }

                is ConsentInformationResult -> {
                    // Cache work runs on the IO dispatcher. The cache is initialized with the
                    // application context and refreshed before any entry is cleared.
                    withContext(Dispatchers.IO) {
                        cache.initialize(context.applicationContext)
                        cache.refresh()
                        // Clears each cache listed in the registry's current value; an empty
                        // registry clears nothing and still succeeds.
                        CacheRegistry.caches.value.forEach { cacheItem ->
                            cache.clear(cacheItem)
                        }
                    }
                }

                null -> {
                    // nothing to revoke
                }
            }
        }
    }
}
