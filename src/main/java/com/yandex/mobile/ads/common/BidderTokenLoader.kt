/*
 * Loads a bidder token for the given ad type and returns no value itself. The request
 * configuration is turned into an lk request made from a format value, an optional size and the
 * parameters. The method then builds a coroutine scope and a set of collaborators from the context
 * and hands the request and the wrapped listener to au1.a. One n4 instance and one scope are
 * shared by several of these objects.
 */
package com.yandex.mobile.ads.common

import android.content.Context

import com.yandex.mobile.ads.banner.a_2
import com.yandex.mobile.ads.impl.ac
import com.yandex.mobile.ads.impl.au1
import com.yandex.mobile.ads.impl.e50
import com.yandex.mobile.ads.impl.eu
import com.yandex.mobile.ads.impl.gs
import com.yandex.mobile.ads.impl.jv1
import com.yandex.mobile.ads.impl.kk
import com.yandex.mobile.ads.impl.kl2
import com.yandex.mobile.ads.impl.lk
import com.yandex.mobile.ads.impl.n4
import com.yandex.mobile.ads.impl.te1
import com.yandex.mobile.ads.impl.um2
import com.yandex.mobile.ads.impl.we1
import com.yandex.mobile.ads.impl.y22
import com.yandex.mobile.ads.impl.yt1

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object BidderTokenLoader {

    @JvmStatic
    fun loadBidderToken(
        context: Context,
        bidderTokenRequestConfiguration: BidderTokenRequestConfiguration,
        listener: BidderTokenLoadListener
    ) {
        val sdkEnvironment = um2(context)
        val loadListener = kl2(listener)

        // The when covers all six shown AdType values; UNKNOWN yields null, so lk receives no
        // format for it.
        val adFormat = when (bidderTokenRequestConfiguration.adType) {
            AdType.BANNER -> gs.BANNER
            AdType.REWARDED -> gs.REWARDED
            AdType.INTERSTITIAL -> gs.INTERSTITIAL
            AdType.NATIVE -> gs.NATIVE
            AdType.APP_OPEN_AD -> gs.APPOPENAD
            AdType.UNKNOWN -> null
        }

        // Size info is built only when bannerAdSize is non-null; otherwise lk gets null.
        val sizeInfo = bidderTokenRequestConfiguration.bannerAdSize
            ?.let { a_2.a(it).a() }

        // orEmpty replaces null parameters, so lk never receives null for them.
        val adRequest = lk(
            adFormat,
            sizeInfo,
            bidderTokenRequestConfiguration.parameters.orEmpty()
        )

        val errorHandler = eu(sdkEnvironment.c())
        // SupervisorJob stops one failing child from cancelling its siblings; work runs on
        // Dispatchers.IO with eu added to the context.
        val scope = CoroutineScope(
            SupervisorJob() + Dispatchers.IO + errorHandler
        )

        val applicationContext = context.applicationContext
        // This one n4 instance goes to jv1, yt1, te1, we1 and au1, so they share its state.
        val loadingPhases = n4()
        val localPreferencesProvider = e50.a_2.a(applicationContext)
        val uuidProvider = ac()

        val sdkConfigurationConsentCreator = jv1(
            applicationContext,
            sdkEnvironment,
            scope,
            loadingPhases,
            localPreferencesProvider,
            uuidProvider
        )

        val sessionIdProvider = y22.a_2.a()

        val bidderResponseV2HandlerFactory = yt1(loadingPhases)
        val bidderResponseHandlerFactory = kk()
        val bidderTokenProvider = te1(loadingPhases)

        val vastParserFactory = we1(
            loadingPhases,
            sdkEnvironment.c(),
            bidderResponseHandlerFactory,
            bidderTokenProvider
        )

        // The result of a is discarded, so the wrapped listener is the only handle the caller
        // passes in.
        au1(
            context,
            sdkEnvironment,
            scope,
            applicationContext,
            loadingPhases,
            localPreferencesProvider,
            uuidProvider,
            sdkConfigurationConsentCreator,
            sessionIdProvider,
            bidderResponseV2HandlerFactory,
            vastParserFactory
        ).a(adRequest, loadListener)
    }
}
