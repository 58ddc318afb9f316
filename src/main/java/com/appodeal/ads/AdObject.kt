/*
 * Runs one mediated network's part of an ad request, from checking the campaign caps through to
 * starting the adapter's load, and records clicks and impressions. checkAndInitialize reads an
 * optional "freq" block and, when caps block the load, removes this object from the request and
 * reports Canceled. Otherwise it checks that the network can load, then either initializes the
 * network, passing this object to an InitializationListener, or calls requestLoad directly.
 * requestLoad builds the unified ad, its params and its callback, then posts loadAd to
 * AppodealHandler. handleImpression and handleClick write the persisted and in-memory campaign
 * data that later cap checks read back, and every failure reaches
 * loadContext.callback.onLoadError.
 */
package com.appodeal.ads

import android.content.pm.PackageManager
import com.appodeal.ads.analytics.AppodealAnalytics
import com.appodeal.ads.analytics.models.SdkInternalEvent
import com.appodeal.ads.context.ContextHolder
import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.unified.UnifiedAd
import com.appodeal.ads.unified.UnifiedAdCallback
import com.appodeal.ads.unified.UnifiedAdParams
import com.appodeal.ads.utils.Log
import com.appodeal.ads.utils.campaign_frequency.CampaignFrequency
import com.appodeal.ads.utils.session.SessionTrackerProvider
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Instance of a one particular [AdNetwork] within an [AdRequest].
 *
 * @param AdRequestType A sub type of a parent [AdRequest]
 * @param UnifiedAdCallbackType A unified callback class for the particular [AdType].
 */
internal abstract class AdObject<
        AdRequestType : AdRequest,
        UnifiedAdType : UnifiedAd,
        UnifiedAdParamsType : UnifiedAdParams,
        UnifiedAdCallbackType : UnifiedAdCallback,
        >(
    internal val request: AdRequestType,
    internal val network: AdNetwork,
    val adData: AdRequestData,
    defaultLoadingTimeout: Int
) : AdApi {

    /**
     * As the name implies, serves as interface between external SDK and this ad object.
     */
    internal var unifiedAd: UnifiedAdType? = null

    /**
     * Per request configuration passed to the external SDK.
     */
    internal var unifiedAdParams: UnifiedAdParamsType? = null

    /**
     * As the name implies, provides callback methods to be invoked by external SDK.
     */
    internal var unifiedAdCallback: UnifiedAdCallbackType? = null

    /**
     * Serializable representation of ILD.
     */
    internal var impressionLevelData: ImpressionLevelData? = null

    /**
     * Set non-null when campaign frequency caps are set.
     */
    internal var campaignFrequency: CampaignFrequency? = null

    /**
     * Network name, replaced by the demand source reported in ILD.
     */
    internal var networkName: String = network.name

    /**
     * Objects may have different timeouts, which are either specified inside the response, or
     * otherwise equal to default timeout for particular ad type.
     */
    private val defaultLoadingTimeout: Int = defaultLoadingTimeout

    internal var loadStartTime: Long = 0
    /**
     * Zero means no click has been recorded yet; handleClick sets it only once, so this keeps the
     * time of the first click.
     */
    internal var clickTime: Long = 0
    /**
     * Zero means no impression has been recorded yet; handleImpression sets it only once, so later
     * impressions never overwrite it.
     */
    internal var impressionTime: Long = 0
    internal var finishTime: Long = 0
    internal val items: ArrayList<BaseAdViewItem> = ArrayList()
    internal var attempts = 1
    internal var destroyed = false

    /**
     * A null result means the adapter cannot serve this ad type, and requestLoad then reports
     * AdTypeNotSupportedInAdapter.
     */
    abstract fun createUnifiedAd(network: AdNetwork): UnifiedAdType?
    abstract fun createUnifiedAdParams(): UnifiedAdParamsType
    /**
     * Params and callback are created only after createUnifiedAd returns non-null, and loadAd
     * force-unwraps all three.
     */
    abstract fun createUnifiedAdCallback(): UnifiedAdCallbackType

    /**
     * Saves ILD and overrides fields with more precise information from the callback.
     */
    fun handleImpressionLevelData(impressionLevelData: ImpressionLevelData?) {
        // The analytics event is sent on every call, including when the ILD is null.
        AppodealAnalytics.internalEvent {
            SdkInternalEvent.SdkIldReceived(
                adUnit = request.adUnit,
                ild = impressionLevelData
            )
        }
        // Only final ILD replaces the stored value; a non-final or null ILD leaves the previous
        // one in place.
        if (impressionLevelData?.isFinalIld == true) {
            this.impressionLevelData = impressionLevelData
        }
        // These overrides run whether or not the ILD is final. Empty strings and non-positive eCPM
        // are skipped, so an ILD ecpm of 0.0 leaves adData.ecpm unchanged.
        if (adData.shouldUseExactEcpm && impressionLevelData != null) {
            impressionLevelData.id?.takeIf { it.isNotEmpty() }?.let {
                adData.id = it
            }
            impressionLevelData.demandSource?.takeIf { it.isNotEmpty() }?.let {
                networkName = it
            }
            impressionLevelData.ecpm?.takeIf { it > 0 }?.let {
                adData.ecpm = it
            }
        }
    }

    /**
     * Validates campaign frequency caps and load availability of the network.
     * If the network hasn't been initialized yet, will try to obtain [InitializeParams] from the network
     * and initialize the network with these params. Otherwise requests load right away.
     */
    fun checkAndInitialize(
        contextProvider: ContextProvider,
        request: AdRequest,
        loadContext: AdLoadContextImpl
    ) {
        // The "freq" object is optional; when it is absent, no campaign cap check happens at all.
        val freqJson = adData.jsonData.optJSONObject("freq")
        if (freqJson != null) {
            // If any required field is missing or has the wrong type, the catch stores null and
            // the load continues with no cap check.
            campaignFrequency = freqJson.run {
                val pkg = adData.jsonData.optString("package")
                try {
                    // campaign_id, image_id, impressions, period and cap_type use get* and so are
                    // required. session defaults to -1 and interval to 0; both are applied below
                    // only when positive, so these defaults switch their checks off.
                    val campaignId = getInt("campaign_id").toString()
                    val imageId = getInt("image_id").toString()
                    val impressions = getInt("impressions")
                    val period = getInt("period")
                    val session = optInt("session", -1)
                    val interval = optInt("interval", 0)
                    optBoolean("per_app", false)
                    val stopAfterInstall = optBoolean("stop_after_install", false)
                    val stopAfterClick = optBoolean("stop_after_click", false)
                    // 2 caps impressions per image, 1 per campaign.
                    val capType = if (getString("cap_type") == "image") 2 else 1
                    CampaignFrequency(
                        pkg,
                        campaignId,
                        imageId,
                        capType,
                        impressions,
                        period,
                        session,
                        interval,
                        stopAfterInstall,
                        stopAfterClick,
                    )
                } catch (e: Throwable) {
                    Log.log(e)
                    null
                }
            }
        }
        // The campaign is used only when "freq" is present in this call's data; a
        // campaignFrequency left from an earlier call is ignored otherwise.
        val campaign = if (freqJson != null) campaignFrequency else null
        // Validates campaign frequency caps.
        if (campaign != null) {
            val context = contextProvider.applicationContext
            // Any exception during the check results in true, so an error here never blocks the
            // load.
            val campaignCanLoad = try {
                // The labeled run lets the install and click checks return false early, before any
                // counting is done.
                run check@{
                    // Verifies that declared package was not installed in the device.
                    campaign.run {
                        if (packageName != null && stopAfterInstall) {
                            try {
                                // getApplicationInfo succeeds only when the package is installed.
                                // NameNotFoundException falls through, meaning the package is
                                // absent and the load may go on.
                                context.packageManager.getApplicationInfo(packageName, 0)
                                Log.log("CampaignFrequency", "Can Load Campaign", "$campaignId skipped: $packageName is already installed")
                                return@check false
                            } catch (ignored: PackageManager.NameNotFoundException) {
                                //package is not installed
                            }
                        }
                    }
                    // Verifies that campaign was not clicked.
                    campaign.run {
                        // A clickTimestamp of -1 means no click was saved; handleClick writes one
                        // through saveClick.
                        if (stopAfterClick && campaignInfo.clickTimestamp() != -1L) {
                            Log.log("CampaignFrequency", "Can Load Campaign", "$campaignId skipped: already clicked")
                            return@check false
                        }
                    }
                    val timestamps = ArrayList<Int>()
                    // Minutes since the epoch, the same unit that handleImpression stores, so
                    // stored values compare directly.
                    val currentTime = System.currentTimeMillis() / 1000 / 60

                    // Stored impression timestamps, may be null.
                    val loadedJson = campaign.campaignInfo.loadData()

                    // If stored data is not empty, we populate timestamps from there. Otherwise, we use empty list.
                    val actionCount = when (CapTypeMapper.map(campaign.capType)) {
                        // Cap per campaign
                        0 -> {
                            loadedJson?.run {
                                val iterator = keys()
                                while (iterator.hasNext()) {
                                    val jsonArray = getJSONArray(iterator.next())
                                    for (i in 0 until jsonArray.length()) {
                                        val value = jsonArray.getInt(i)
                                        timestamps += value
                                    }
                                }
                            }
                            // impressionCounts maps campaignId to imageId to a count and lives
                            // only in memory; handleImpression increments it, and an unknown
                            // campaign counts as 0.
                            CampaignFrequency.impressionCounts[campaign.campaignId]?.values?.sum() ?: 0
                        }
                        // Cap per image
                        1 -> {
                            loadedJson?.run {
                                if (has(campaign.imageId)) {
                                    val jsonArray = getJSONArray(campaign.imageId)
                                    for (i in 0 until jsonArray.length()) {
                                        val value = jsonArray.getInt(i)
                                        timestamps += value
                                    }
                                }
                            }
                            CampaignFrequency.impressionCounts[campaign.campaignId]?.get(campaign.imageId) ?: 0
                        }
                        else -> 0
                    }

                    // Validates per period limit.
                    var canLoad = timestamps.count { it >= currentTime - campaign.period } < campaign.impressions

                    // Validates per session limit (e.g. in-memory)
                    campaign.session.takeIf { it > 0 }?.let { session ->
                        canLoad = canLoad && actionCount < session
                    }

                    // Calculates span between current moment and last impression timestamp.
                    val interval = currentTime - (timestamps.maxOrNull() ?: 0)
                    // Verifies interval.
                    campaign.interval.takeIf { it > 0 }?.let { intCap ->
                        canLoad = canLoad && interval > intCap
                    }

                    // Only the first matching reason is logged, checked in the order interval,
                    // session, period; logging does not change canLoad.
                    if (!canLoad) {
                        if (campaign.interval > 0 && interval <= campaign.interval) {
                            Log.log(
                                "CampaignFrequency",
                                "Can Load Campaign",
                                "${campaign.campaignId} skipped: impression limit per interval was reached"
                            )
                        } else if (campaign.session > 0 && actionCount >= campaign.session) {
                            Log.log(
                                "CampaignFrequency",
                                "Can Load Campaign",
                                "${campaign.campaignId} skipped: impression limit per session was reached"
                            )
                        } else if (timestamps.count { it >= currentTime - campaign.period } >= campaign.impressions) {
                            Log.log(
                                "CampaignFrequency",
                                "Can Load Campaign",
                                "${campaign.campaignId} skipped: impression limit was reached"
                            )
                        }
                    }
                    canLoad
                }
            } catch (e: Exception) {
                Log.log(e)
                true
            }
            // The blocked object is matched by adData.id against this object's id. Only when no
            // entry in adObjects matches is it removed from activeAdObjects, after which Canceled
            // is reported and the network checks are skipped.
            if (!campaignCanLoad) {
                // Removing ad-object from the request: from the ad objects if listed there, otherwise from the active list.
                var removed = false
                for (obj in request.adObjects) {
                    if (obj.adData.id == id) {
                        request.adObjects.remove(obj)
                        removed = true
                        // Breaking right after the removal means the loop never continues over the
                        // collection it just modified.
                        break
                    }
                }
                if (!removed) {
                    request.activeAdObjects.remove(this)
                }
                loadContext.callback.onLoadError(LoadingError.Canceled)
                return
            }
        }

        // A non-null result is a loading error; it is reported and nothing is initialized or
        // loaded.
        network.verifyLoadAvailability(request.adUnit)?.let {
            loadContext.callback.onLoadError(it)
            return
        }

        // The same tracker is passed on to either network.initialize or requestLoad, whichever
        // path is taken.
        val loadingTracker = InitializationTracker(
            NetworkNameTag(network.name),
            SessionTrackerProvider.tracker
        )

        if (!network.isInitialized) {
            val initializationListener = InitializationListener(
                this,
                contextProvider,
                request,
                loadContext,
                loadingTracker
            )
            // Null params mean the network could not build init params from jsonData. The
            // IncorrectAdunit failure is posted to the handler instead of being reported inline.
            val adNetworkParams = network.getInitializeParams(adData.jsonData)
            if (adNetworkParams == null) {
                AppodealHandler.handler.post {
                    failIncorrectAdunit(
                        loadContext,
                        request
                    )
                }
            } else {
                network.initialize(
                    contextProvider,
                    adNetworkParams,
                    loadingTracker,
                    initializationListener
                )
            }
        } else {
            requestLoad(contextProvider, request, loadContext, loadingTracker)
        }
    }

    /**
     * Requests load for a particular ad object from a mediated network.
     * This method is called upon successful network's initialization.
     */
    fun requestLoad(
        contextProvider: ContextProvider,
        request: AdRequest,
        loadContext: AdLoadContextImpl,
        loadingTracker: InitializationTracker
    ) {
        // When adData already holds a requestResult, this method does nothing: no unified ad is
        // created and no load is posted.
        if (adData.requestResult == null) {
            unifiedAd = createUnifiedAd(network)
            when (unifiedAd) {
                null -> AppodealHandler.handler.post {
                    failAdTypeNotSupported(
                        loadContext,
                        request
                    )
                }
                else -> {
                    unifiedAdParams = createUnifiedAdParams()
                    unifiedAdCallback = createUnifiedAdCallback()
                    // If getAdUnitParams throws, failWithError reports IncorrectAdunit for a
                    // JSONException and InternalError for anything else.
                    try {
                        val adUnitParams = network.getAdUnitParams(
                            contextProvider,
                            this,
                            loadingTracker
                        )
                        // The adapter's load runs later on the handler, not in the caller's frame.
                        AppodealHandler.handler.post {
                            loadAd(
                                contextProvider,
                                adUnitParams,
                                loadContext,
                                request
                            )
                        }
                    } catch (t: Throwable) {
                        failWithError(t, loadContext)
                    }
                }
            }
        }
    }

    /**
     * Invokes the external SDK adapter's load method with the prepared params and callback.
     */
    fun loadAd(
        contextProvider: ContextProvider,
        adUnitParams: AdUnitParams,
        loadContext: AdLoadContext,
        request: AdRequest
    ) {
        try {
            // These force-unwraps rely on requestLoad having set all three fields before posting.
            // A null here throws, and the catch reports it as InternalError.
            unifiedAd!!.load(
                contextProvider,
                unifiedAdParams!!,
                adUnitParams,
                unifiedAdCallback!!
            )
        } catch (t: Throwable) {
            failWithError(t, loadContext as AdLoadContextImpl)
        }
    }

    /**
     * Saves the campaign click and calls UnifiedAd's onClicked method
     */
    fun handleClick() {
        // The click is saved before the adapter is notified; a save failure is only logged and
        // does not stop the notification.
        campaignFrequency?.run {
            try {
                campaignInfo.saveClick(System.currentTimeMillis())
            } catch (e: Exception) {
                Log.log(e)
            }
        }
        when (val ad = unifiedAd) {
            null -> Unit
            else -> ad.onClicked()
        }
        // Only the first click sets clickTime.
        if (clickTime == 0L) {
            clickTime = System.currentTimeMillis()
        }
    }

    /**
     * Calls UnifiedAd's destroy method
     */
    open fun destroyUnifiedAd() {
        // If no unified ad was ever created, nothing is destroyed.
        when (val ad = unifiedAd) {
            null -> Unit
            else -> ad.onDestroy()
        }
    }

    /**
     * Saves the campaign impression and calls UnifiedAd's onImpression method
     */
    fun handleImpression() {
        campaignFrequency?.run {
            val context = ContextHolder.applicationContext
            try {
                // The stored JSON maps each imageId to an array of minute timestamps, the format
                // checkAndInitialize reads. For example, {"img":[27000000]} gains a second entry
                // here.
                val json = campaignInfo.loadData() ?: JSONObject()
                try {
                    val imageImpressions = if (json.has(imageId)) {
                        json.getJSONArray(imageId)
                    } else {
                        JSONArray()
                    }
                    imageImpressions.put(System.currentTimeMillis() / 1000 / 60)
                    json.put(imageId, imageImpressions)
                } catch (e: Exception) {
                    Log.log(e)
                }
                try {
                    // The JSON is saved even if appending the timestamp failed, in which case the
                    // data is rewritten unchanged.
                    campaignInfo.saveData(json.toString())
                } catch (e: Exception) {
                    Log.log(e)
                }
                // This in-memory count is not persisted; it is the value checked against the
                // session cap.
                val imageToImpressions = CampaignFrequency.impressionCounts.getOrPut(campaignId) { HashMap() }
                imageToImpressions[imageId] = (imageToImpressions[imageId] ?: 0) + 1
            } catch (e: Exception) {
                Log.log(e)
            }
        }
        when (val ad = unifiedAd) {
            null -> Unit
            else -> ad.onImpression()
        }
        if (impressionTime == 0L) {
            impressionTime = System.currentTimeMillis()
        }
    }

    /**
     * Runs `destroyUnifiedAd` method on the main thread.
     */
    fun scheduleDestroy() {
        // Destruction is deferred to the handler; this call sets no flag and returns at once.
        AppodealHandler.handler.post { destroyUnifiedAd() }
    }

    override fun getAdUnitName(): String? = adData.adUnitName

    override fun getEcpm(): Double = adData.ecpm

    override fun getExpTime(): Long = adData.expTime

    override fun getId(): String = adData.id

    open fun getImpressionId(): String = request.impressionId ?: "00000000-0000-0000-0000-000000000000"

    override fun getImpressionInterval(): Int = adData.impressionInterval

    override fun getJsonData(): JSONObject? = adData.jsonData

    /**
     * A positive timeout from the response wins. A value of 0 or less falls back, so a
     * loadingTimeout of 0 returns defaultLoadingTimeout.
     */
    override fun getLoadingTimeout(): Int {
        val timeout = adData.loadingTimeout
        return if (timeout > 0) {
            timeout
        } else {
            defaultLoadingTimeout
        }
    }

    override fun getMediatorName(): String? = adData.mediatorName

    override fun getRequestResult(): RequestResult? = adData.requestResult

    override fun getStatus(): String? = adData.status

    override fun isAsync(): Boolean = adData.isAsync

    override fun isMuted(): Boolean? = adData.isMuted

    override fun isPrecache(): Boolean = adData.isPrecache

    override fun shouldGetNetworkEcpm(): Boolean = adData.shouldGetNetworkEcpm

    override fun shouldUseExactEcpm(): Boolean = adData.shouldUseExactEcpm

    companion object {

        /**
         * Requires loadContext to be an AdLoadContextImpl; any other implementation makes the cast
         * throw.
         */
        @JvmStatic
        fun failAdTypeNotSupported(
            loadContext: AdLoadContext,
            request: AdRequest
        ) {
            (loadContext as AdLoadContextImpl).callback
                .onLoadError(LoadingError.AdTypeNotSupportedInAdapter)
        }

        /**
         * Used when the network returns no initialize params, which checkAndInitialize treats as a
         * misconfigured ad unit.
         */
        @JvmStatic
        fun failIncorrectAdunit(
            loadContext: AdLoadContext,
            request: AdRequest
        ) {
            (loadContext as AdLoadContextImpl).callback
                .onLoadError(LoadingError.IncorrectAdunit)
        }

        @JvmStatic
        private fun failWithError(
            t: Throwable,
            loadContext: AdLoadContextImpl
        ) {
            // A JSONException is reported as IncorrectAdunit and any other throwable as
            // InternalError, after the throwable has been logged.
            Log.log(t)
            when (t) {
                is JSONException -> loadContext.callback.onLoadError(LoadingError.IncorrectAdunit)
                else -> loadContext.callback.onLoadError(LoadingError.InternalError)
            }
        }

    }

}
