// Stand-ins for the Appodeal SDK's consent use-case callbacks (host program): each resumes the
// waiting use case with the consent manager's answer.
package com.appodeal.ads.regulator.usecases

import com.appodeal.consent.ConsentInfoUpdateListener
import com.appodeal.consent.ConsentLoadErrorListener
import com.appodeal.consent.ConsentLoadSuccessListener
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.ConsentStatus
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

data class Consent(val status: ConsentStatus)

class LoadSuccessCallback(private val cont: CancellableContinuation<Result<Consent>>) : ConsentLoadSuccessListener {
    override fun onLoaded(status: ConsentStatus) = cont.resume(Result.success(Consent(status)))
}

class LoadErrorCallback(private val cont: CancellableContinuation<Result<Consent>>) : ConsentLoadErrorListener {
    override fun onError(error: ConsentManagerError) = cont.resume(Result.failure(error))
}

class ConsentUpdateCallback(private val cont: CancellableContinuation<Result<Consent>>) : ConsentInfoUpdateListener {
    override fun onUpdated(status: ConsentStatus?, error: ConsentManagerError?) =
        cont.resume(if (status != null) Result.success(Consent(status)) else Result.failure(error!!))
}
