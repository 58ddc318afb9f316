/*
 * Sends the consent info request as a POST whose JSON body is built from a BodyBuilder, and saves
 * the server's reply to a file instead of parsing it. executeWithTimeout enqueues the request
 * through the file HTTP client, then reads only the reply headers to build an InfoUpdateResponse.
 * toJson shapes the body. The caller's timeoutMs bounds both the whole call and the read-write
 * timeout, while connecting is limited to 5 seconds.
 */
package com.appodeal.consent.networking

import com.appodeal.ads.network.HttpClient
import com.appodeal.ads.network.NetworkResponseHandler
import com.appodeal.ads.network.Networking
import com.appodeal.ads.network.retry.Retriable
import com.appodeal.ads.network.retry.RetryProvider
import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentStatus
import com.appodeal.consent.PrivacyOptionsRequirementStatus
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import java.time.Duration
import java.util.concurrent.TimeoutException

/**
 * A retriable request that uses file download instead of response parsing.
 * Contains the methods and data required to perform file downloads.
 */
internal class FileRequest(
    val path: String,
    val bodyBuilder: BodyBuilder,
    val outputFilePath: String
) : Retriable {
    /**
     * Retry decisions come from this provider; isRetryEnabled only forwards its flag.
     */
    val retryProvider: RetryProvider = RetryProvider()
    val method = HttpClient.Method.POST
    val file = HttpClient.File
    val timeout: Duration = Duration.ofMillis(REQUEST_TIMEOUT_MS)

    override val isRetryEnabled: Boolean
        get() = retryProvider.isRetryEnabled

    /**
     * Posts the request body and saves the answer to outputFilePath; the answer's headers tell the
     * consent state, and a header that is missing or unknown gives its default.
     */
    suspend fun executeWithTimeout(timeoutMs: Long): Result<InfoUpdateResponse> =
        withTimeoutOrNull(timeoutMs) {
            // If timeoutMs passes first, withTimeoutOrNull gives null and the call fails with a
            // TimeoutException that names the path.
            Networking.enqueue(
                httpClient = file,
                method = method,
                path = path,
                body = bodyBuilder.requestInfo().toJson().toString().toByteArray(Charsets.UTF_8),
                connectionTimeout = CONNECT_TIMEOUT_MS,
                readWriteTimeout = timeoutMs,
                responseHandler = NetworkResponseHandler.SaveToFile(outputFilePath)
            ).mapCatching { response ->
                val headers = response.headers
                // Only the first value of a repeated header is read.
                fun header(name: String) = headers[name]?.firstOrNull()
                // Header values must equal an enum name exactly; for example, X-Consent-Update set
                // to True instead of true gives false, and an unmatched status gives Unknown.
                InfoUpdateResponse(
                    status = ConsentStatus.entries.firstOrNull { it.name == header(CONSENT_STATUS_HEADER) } ?: ConsentStatus.Unknown,
                    type = CmpType.entries.firstOrNull { it.name == header(CMP_TYPE_HEADER) } ?: CmpType.None,
                    hasConsentUpdate = header(CONSENT_UPDATE_HEADER) == "true",
                    privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.entries
                        .firstOrNull { it.name == header(PRIVACY_OPTIONS_HEADER) } ?: PrivacyOptionsRequirementStatus.Unknown,
                )
            }
        } ?: Result.failure(TimeoutException("[FileRequest] - Request timeout: $timeoutMs. $path"))

    /** The request's fields as the JSON object the consent server reads. */
    private fun RequestBody.toJson(): JSONObject {
        // toJson runs while the body is built, before enqueue, so a deviceInfo of another type
        // throws ClassCastException outside the returned Result.
        val device = deviceInfo as DeviceInfo
        return JSONObject().apply {
            put("app", JSONObject().put("key", appInfo.key).put("name", appInfo.appName)
                .put("version", appInfo.appVersion).put("installSource", appInfo.installSource))
            put("device", JSONObject().put("type", device.type).put("locale", device.locale).put("colorTheme", device.colorTheme))
            put("sdk", JSONObject().put("name", sdkInfo.sdk).put("version", sdkInfo.sdkVersion))
            put("consent", consentInfo)
            put("tagForUnderAgeOfConsent", tagForUnderAgeOfConsent)
        }
    }

    /**
     * These are the header names read from the reply and the fixed timeouts in milliseconds.
     */
    private companion object {
        const val CONNECT_TIMEOUT_MS = 5000L
        const val REQUEST_TIMEOUT_MS = 20000L
        const val CONSENT_STATUS_HEADER = "X-ConsentStatus"
        const val CMP_TYPE_HEADER = "X-CMP-Type"
        const val CONSENT_UPDATE_HEADER = "X-Consent-Update"
        const val PRIVACY_OPTIONS_HEADER = "X-PrivacyOptionsStatus"
    }
}
