/*
 * Runs file requests on the IO dispatcher with each request's own timeout and, after a failure,
 * decides whether to run them again.
 */
package com.appodeal.consent.networking

import com.appodeal.ads.ext.asFailure
import com.appodeal.ads.network.retry.Retriable
import com.appodeal.consent.logger.ConsentLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object FileRequestHandler {

    suspend fun retryOrFail(
        failedAt: String,
        request: FileRequest,
        error: Throwable,
    ): Result<Any> {
        // Only a Retriable request with retry enabled is run again, once here; otherwise the
        // original error returns as a failure.
        if (request is Retriable && request.retryProvider.isRetryEnabled()) {
            ConsentLogger.logDefaults("[FileRequest] - Applying retry logic (Failed at $failedAt)")
            return executeOnIo(request)
        }
        return error.asFailure()
    }

    suspend fun executeOnIo(request: FileRequest) = withContext(Dispatchers.IO) {
        request.executeWithTimeout(request.timeout.toMillis())
    }
}
