/*
 * Keeps the most recent config response as JSON under one fixed storage key. save stores the
 * serialized object with the current time and an Int.MAX_VALUE lifetime, which load never checks.
 * load returns the stored object, or clears the key and returns null when nothing is stored.
 */
package com.appodeal.ads.networking.cache

import com.appodeal.ads.networking.JsonCache
import com.appodeal.ads.storage.KeyValueStorage
import com.appodeal.ads.utils.Log
import org.json.JSONObject

private const val CONFIG_RESPONSE_CACHE_KEY = "config_response"

internal class ConfigResponseCache(private val storage: KeyValueStorage) : JsonCache {

    override fun load(): JSONObject? {
        try {
            val response = storage.readJson(CONFIG_RESPONSE_CACHE_KEY).first
            if (response == null) {
                storage.remove(CONFIG_RESPONSE_CACHE_KEY)
                return null
            }
            // A stored value that is not a JSONObject throws here, and the catch logs it and
            // returns null without removing the entry.
            return response as JSONObject
        } catch (t: Throwable) {
            Log.log(t)
            return null
        }
    }

    override fun save(config: JSONObject) {
        storage.writeJson(
            CONFIG_RESPONSE_CACHE_KEY,
            config.toString(),
            System.currentTimeMillis(),
            Int.MAX_VALUE
        )
    }
}
