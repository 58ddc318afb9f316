/*
 * Sends a FileRequest with a fixed 20-second limit and falls back on failure. send posts the
 * builder's bytes, saves the reply to the request's output file, and maps the headers to a
 * ConsentResponse. Any failure or timeout is handed to FileRequestHandler.handleFailure together
 * with the fallback request, and its result is returned instead.
 */
package com.appodeal.consent.networking

import com.appodeal.ads.network.NetworkResponse
import com.appodeal.ads.network.NetworkResponseHandler
import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.ConsentStatus
import com.appodeal.consent.PrivacyOptionsRequirementStatus
import com.appodeal.consent.logger.ConsentLogger
import kotlinx.coroutines.withTimeoutOrNull

internal class FileRequestWithTimeout(
    private val request: FileRequest,
    private val fallbackRequest: FileRequest,
) {
    suspend fun send(): Result<ConsentResponse> {
        // The url joins the primary request's host with the fallback's path and is passed to every
        // failure-handling call.
        val url = "${request.file.host}/${fallbackRequest.path}"
        return withTimeoutOrNull(REQUEST_TIMEOUT_MS) {
            request.file.enqueue(
                method = request.method,
                path = request.path,
                requestBody = request.bodyBuilder.build().bytes().also {
                    ConsentLogger.logDefaults("[FileRequest] - Request body size to ${request.path}: ${it.size} bytes.")
                },
                connectTimeout = CONNECT_TIMEOUT_MS,
                readTimeout = REQUEST_TIMEOUT_MS,
                responseHandler = NetworkResponseHandler.SaveToFile(request.outputFilePath)
            ).mapCatching { networkResponse ->
                val headers = (networkResponse as NetworkResponse.FileResult).headers
                // Unlike FileRequest, headers are matched against statusName and typeName, not
                // enum names.
                ConsentResponse(
                    status = ConsentStatus.entries.firstOrNull { it.statusName == headers[CONSENT_STATUS_HEADER]?.firstOrNull() } ?: ConsentStatus.Unknown,
                    cmpType = CmpType.entries.firstOrNull { it.typeName == headers[CMP_TYPE_HEADER]?.firstOrNull() } ?: CmpType.None,
                    isConsentUpdated = headers[CONSENT_UPDATE_HEADER]?.firstOrNull() == "true",
                    privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.entries.firstOrNull { it.statusName == headers[PRIVACY_OPTIONS_HEADER]?.firstOrNull() } ?: PrivacyOptionsRequirementStatus.Unknown,
                )
            }.let { result ->
                result.exceptionOrNull()?.let { exception ->
                    FileRequestHandler.handleFailure(url, fallbackRequest, exception)
                } ?: result
            }
        } ?: FileRequestHandler.handleFailure(
            url,
            fallbackRequest,
            ConsentManagerError.TimeoutError("[FileRequest] - Request timeout: $REQUEST_TIMEOUT_MS. $url")
        )
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = 5000L
        const val REQUEST_TIMEOUT_MS = 20000L
        const val CONSENT_STATUS_HEADER = "X-ConsentStatus"
        const val CMP_TYPE_HEADER = "X-CMP-Type"
        const val CONSENT_UPDATE_HEADER = "X-Consent-Update"
        const val PRIVACY_OPTIONS_HEADER = "X-PrivacyOptionsStatus"
    }
}
