/*
 * Caches one JSON response under a key the caller supplies and expires it by age. save records the
 * current time and a lifetime in milliseconds. load reads both back and deletes the entry once
 * that lifetime has passed.
 */
package com.appodeal.ads.networking.cache

import com.appodeal.ads.networking.JsonCache
import com.appodeal.ads.storage.KeyValueStorage
import com.appodeal.ads.utils.Log
import org.json.JSONObject

internal class TtlResponseCache(
    private val cacheKey: String,
    private val storage: KeyValueStorage
) : JsonCache {

    override fun load(): JSONObject? {
        try {
            val (response, timestamp, ttlMs) = storage.readJson(cacheKey)
            // Expiry is strict: an entry saved at time T with a lifetime of 60000 still loads at
            // T+60000, but at T+60001 the key is removed and null is returned.
            if (response == null || System.currentTimeMillis() - timestamp > ttlMs) {
                storage.remove(cacheKey)
                return null
            }
            return response as JSONObject
        } catch (t: Throwable) {
            Log.log(t)
            return null
        }
    }

    override fun save(config: JSONObject) {
        // The lifetime comes from the "wst" field, one day if it is absent.
        storage.writeJson(
            cacheKey,
            config.toString(),
            System.currentTimeMillis(),
            config.optInt("wst", 86400000)
        )
    }
}
