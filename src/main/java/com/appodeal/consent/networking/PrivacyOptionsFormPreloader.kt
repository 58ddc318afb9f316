/*
 * Downloads the privacy options form by posting to the privacy form endpoint with the same body
 * builder inputs as the consent check, using the privacy form cache file as the output path. Any
 * failure, including a request error rethrown by getOrThrow, is returned as a failed Result; on
 * success the only other effect is a log line.
 */
package com.appodeal.consent.networking

import android.content.Context
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.cache.PrivacyFormCacheHolder
import com.appodeal.consent.debug.DebugState
import com.appodeal.consent.logger.appLoggerW

internal class PrivacyOptionsFormPreloader {

    suspend fun preloadPrivacyOptionsForm(
        context: Context,
        parameters: ConsentUpdateRequestParameters,
        cachedPrivacyFormHtml: ConsentCache,
        debugState: DebugState?,
    ): Result<Unit> = runCatching {
        val bodyBuilder = BodyBuilder(context, parameters, cachedPrivacyFormHtml, debugState)
        val formPath = PrivacyFormCacheHolder.privacyFormFile.resolvePath(context)
        val response = FileRequestHandler.executeOnIo(
            FileRequest(
                path = "consent_manager/privacy_form",
                bodyBuilder = bodyBuilder,
                outputFilePath = formPath,
            )
        ).getOrThrow()

        appLoggerW(
            "[PreloadPrivacyOptionsForm] - Cached privacy options form HTML at $formPath. Response: $response"
        )
    }
}
