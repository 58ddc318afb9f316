/*
 * Sends the cached consent state to the consent_manager/update endpoint on the IO dispatcher and
 * stores each vendor entry from the reply. The request body joins app info and cached consent
 * built by ConsentRequestBuilder. The reply's consent object is written back into the same
 * ConsentCache. Network errors, parse errors and a missing consent object all come back as a
 * failed Result rather than a thrown exception.
 */
package com.appodeal.consent.networking

import android.content.Context
import com.appodeal.ads.network.HttpClient
import com.appodeal.ads.network.NetworkResponseHandler
import com.appodeal.ads.network.Networking
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.logger.ConsentLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class ConsentUpdater {

    suspend fun runSilentUpdate(
        context: Context,
        parameters: ConsentUpdateRequestParameters,
        cache: ConsentCache
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // runCatching turns every exception below into Result.failure, including the one rethrown
        // by getOrThrow and the InternalError.
        runCatching {
            // The cache is initialized before buildConsent reads it and before entries are saved.
            cache.initialize(context)

            val requestBody = JSONObject().apply {
                put("app", ConsentRequestBuilder.buildAppInfo(context, parameters))
                put("consent", ConsentRequestBuilder.buildConsent(cache))
                put("ver", "4.4.0")
            }.toString()

            val bodyBytes = requestBody.toByteArray(Charsets.UTF_8)
            ConsentLogger.logDefaults(
                "[SilentUpdate] - Request body size: ${bodyBytes.size} bytes"
            )

            // getOrThrow rethrows a failed network result so that runCatching reports it.
            val response = Networking.enqueue(
                httpClient = HttpClient.File,
                method = HttpClient.Method.POST,
                path = "consent_manager/update",
                body = bodyBytes,
                connectionTimeout = 5000L,
                readWriteTimeout = 20000L,
                responseHandler = NetworkResponseHandler.ParseToJson
            ).getOrThrow()

            val responseJson = response.json
            // A null JSON reply, or one without a consent object, fails the update before any
            // entry is stored.
            val consentJson = responseJson
                ?.optJSONObject("consent")
                ?: throw ConsentManagerError.InternalError("Empty consent in /update response")

            ConsentLogger.logDefaults(
                "[SilentUpdate] - Received ${consentJson.length()} consent keys"
            )

            // All entries are read from the response before any of them is stored.
            consentJson.keys().asSequence()
                .map { key -> key to consentJson.getJSONObject(key).toString() }
                .toList()
                .forEach { (vendorKey, vendorValueJson) ->
                    cache.saveConsentEntry(vendorKey, vendorValueJson)
                }

            ConsentLogger.logDefaults(
                "[SilentUpdate] - Consent strings updated successfully"
            )
        }
    }
}
