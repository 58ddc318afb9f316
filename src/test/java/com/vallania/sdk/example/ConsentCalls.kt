/*
 * Turns suspending and listener-driven consent and ad-loading calls into plain blocking functions
 * that Java code can call directly. Each body runs inside runBlocking, so the calling thread waits
 * until the coroutine completes. The first four functions return whatever their call produced,
 * typed as Any. The last three wrap the call in runCatching and return the caught Throwable, or
 * null when the call finished normally. JvmName gives Java the class name ConsentCalls for these
 * top-level functions.
 */
@file:JvmName("ConsentCalls")

package com.vallania.sdk.example

import android.content.Context
import com.appodeal.ads.adapters.applovin_max.rewarded_video.LoadRewardedAdAction
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.regulator.usecases.LoadConsentUseCase
import com.appodeal.ads.regulator.usecases.RequestConsentInfoUseCase
import com.appodeal.consent.ConsentManager
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.networking.ConsentFileLoader
import com.appodeal.consent.ump.InfoUpdateFailureListener
import com.appodeal.consent.ump.LoadFailureListener
import com.appodeal.consent.ump.UmpConsentForm
import com.google.android.ump.FormError
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

// The Appodeal host's suspending calls, for the Java example: each waits for its answer and hands
// back what came (a Result, or the exception that a listener resumed with).

fun loadConsent(context: Context?): Any = runBlocking { LoadConsentUseCase(ConsentManager).loadConsent(context) }

/**
 * A new use case is built around the ConsentManager object on every call; appKey is passed through
 * unchanged, null included, together with the fixed flag and strings as written.
 */
fun requestConsentInfo(contextProvider: ContextProvider, appKey: String?): Any = runBlocking {
    RequestConsentInfoUseCase(ConsentManager, contextProvider).requestConsentInfoUpdate(appKey, true, "unity", "6.0")
}

/**
 * A fresh ConsentFileLoader is made per call, and the caller's cache is handed to it as is.
 */
fun resolveConsentInformation(parameters: ConsentUpdateRequestParameters, cache: ConsentCache): Any =
    runBlocking { ConsentFileLoader().resolveConsentInformation(parameters, cache) }

internal fun prepare(form: UmpConsentForm, context: Context): Any = runBlocking { form.prepare(context) }

/**
 * Invoking the action runs it as a suspending function; runCatching catches any Throwable,
 * CancellationException included, so a failure is returned rather than thrown.
 */
internal fun loadRewardedAd(action: LoadRewardedAdAction): Throwable? = runCatching { runBlocking { action() } }.exceptionOrNull()

/**
 * The continuation goes straight to the listener, so the listener decides the outcome: resuming
 * with an exception makes runBlocking rethrow it, and it comes back as the return value; a normal
 * resume gives null.
 */
fun formLoadFailure(error: FormError): Throwable? = runCatching {
    runBlocking { suspendCancellableCoroutine { LoadFailureListener(it).onConsentFormLoadFailure(error) } }
}.exceptionOrNull()

/**
 * Same shape as formLoadFailure, with the info-update listener receiving the continuation and the
 * FormError.
 */
fun infoUpdateFailure(error: FormError): Throwable? = runCatching {
    runBlocking { suspendCancellableCoroutine { InfoUpdateFailureListener(it).onConsentInfoUpdateFailure(error) } }
}.exceptionOrNull()
