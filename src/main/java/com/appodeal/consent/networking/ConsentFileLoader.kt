/*
 * Decides the consent state for an update request by posting a check to the consent service, with
 * the consent form cache file as the output path, and then acting on the parsed response. When the
 * response reports an update with an obtained status, a silent update runs first. The CMP type
 * then selects either a UMP request wrapped as Google consent information or a plain status
 * result. For the None type with privacy options required, the privacy form is preloaded in the
 * background on the class-owned scope, so the returned result does not wait for it.
 */
package com.appodeal.consent.networking

import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentInformation
import com.appodeal.consent.ConsentInformationResult
import com.appodeal.consent.ConsentStatus
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.GoogleConsentInformation
import com.appodeal.consent.PrivacyOptionsRequirementStatus
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.cache.ConsentCacheHolder
import com.appodeal.consent.logger.appLoggerW
import com.appodeal.consent.parameters.buildContext
import com.appodeal.consent.ump.UmpConsentForm
import com.appodeal.consent.ump.UmpConsentFormRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ConsentFileLoader {

    /**
     * Owned by this instance rather than the caller, so background preloads launched here keep
     * running after resolveConsentInformation returns; the SupervisorJob keeps one failed child
     * from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Every exception thrown inside, including a request failure rethrown by getOrThrow, ends up
     * as a failed Result rather than propagating to the caller.
     */
    internal suspend fun resolveConsentInformation(
        parameters: ConsentUpdateRequestParameters,
        cachedPrivacyFormHtml: ConsentCache,
    ): Result<ConsentInformation> = runCatching {
        val appContext = parameters.buildContext()
        // Resolved once off the main thread and shared by the body builder, the UMP request and
        // any preload, so all of them see the same debug settings.
        val debugState = withContext(Dispatchers.IO) {
            DebugActivityLauncher(appContext).resolveDebugSettings()
        }
        val bodyBuilder = BodyBuilder(appContext, parameters, cachedPrivacyFormHtml, debugState)
        val formPath = ConsentCacheHolder.consentFormFile.resolvePath(appContext)
        val res = FileRequestHandler.executeOnIo(
            FileRequest(
                path = "consent_manager/check",
                bodyBuilder = bodyBuilder,
                outputFilePath = formPath
            )
        ).getOrThrow()

        appLoggerW("[FileLoader] - Response: $res")

        // Silent update failures are only logged and never fail the overall result; the update
        // finishes before the CMP branch below runs.
        if (res.hasConsentUpdate && res.status == ConsentStatus.Obtained) {
            appLoggerW("[FileLoader] - Silent consent update requested")
            ConsentUpdater().runSilentUpdate(appContext, parameters, cachedPrivacyFormHtml)
                .onSuccess {
                    appLoggerW("[FileLoader] - Silent consent update succeeded")
                }
                .onFailure { updateError ->
                    appLoggerW("[FileLoader] - Silent consent update failed: $updateError")
                }
        }

        when (res.type) {
            CmpType.Ump -> {
                appLoggerW("[FileLoader] - UMP.")
                val umpConsentForm = UmpConsentForm()
                withContext(Dispatchers.IO) {
                    UmpConsentFormRequest(parameters, debugState)()
                }.let { umpConsentInformation ->
                    GoogleConsentInformation(umpConsentInformation)
                }
            }

            CmpType.None -> {
                appLoggerW(
                    "[FileLoader] - None. Status ${res.status}, PrivacyOptionsRequirementStatus " +
                        "${res.privacyOptionsRequirementStatus}, Consent Form file: $formPath"
                )
                if (res.privacyOptionsRequirementStatus == PrivacyOptionsRequirementStatus.Required) {
                    appLoggerW("[FileLoader] - Privacy options form preload requested (async)")
                    // Not awaited, so the ConsentInformationResult below is returned before the
                    // form is cached, and preload errors only reach the log.
                    scope.launch {
                        PrivacyOptionsFormPreloader().preloadPrivacyOptionsForm(
                            context = appContext,
                            parameters = parameters,
                            cachedPrivacyFormHtml = cachedPrivacyFormHtml,
                            debugState = debugState,
                        ).onSuccess {
                            appLoggerW("[FileLoader] - Privacy options form preloaded successfully")
                        }.onFailure { preloadError ->
                            appLoggerW("[FileLoader] - Privacy options form preload failed: $preloadError")
                        }
                    }
                }
                ConsentInformationResult(
                    status = res.status,
                    privacyOptionsRequirementStatus = res.privacyOptionsRequirementStatus,
                )
            }
        }
    }
}
