/*
 * Applies a parsed server reply to SDK state, based on which marker interfaces the request
 * implements and which top-level keys the JSON carries. handleResponse does nothing when the body
 * is null. Otherwise it first lets caching requests store the raw reply. It then works through a
 * fixed sequence of key checks that update the token, service events, targeting, refresh, index,
 * ad settings, encryption config, user data, placements, sessions and segments. Most key blocks
 * run inside runCatching, so a failure in one is swallowed and the later blocks still run.
 */
package com.appodeal.ads.networking.processors

import com.appodeal.ads.AdRefresher
import com.appodeal.ads.SdkState
import com.appodeal.ads.UserDataHandler
import com.appodeal.ads.ext.logInternal
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.network.IndexProvider
import com.appodeal.ads.network.NetworkResponse
import com.appodeal.ads.networking.ApiRequest
import com.appodeal.ads.networking.ExtRequest
import com.appodeal.ads.networking.JsonCache
import com.appodeal.ads.networking.RefreshRequest
import com.appodeal.ads.networking.ServiceEventsRequest
import com.appodeal.ads.networking.TargetingRequest
import com.appodeal.ads.networking.TokenRequest
import com.appodeal.ads.privacy.EncryptionConfigRepository
import com.appodeal.ads.segments.InAppStats
import com.appodeal.ads.segments.Segment
import com.appodeal.ads.segments.SegmentManager
import com.appodeal.ads.segments.SegmentRegistry
import com.appodeal.ads.services.ua.UaDataListener
import com.appodeal.ads.targeting.TargetingParamsManager
import com.appodeal.ads.utils.session.SessionTrackerProvider

internal class ApiResponseHandler(
    private val indexProvider: IndexProvider,
    private val contextProvider: ContextProvider,
    private val servicesEventManager: UaDataListener,
    private val targetingParamsManager: TargetingParamsManager,
    private val encryptionConfigRepository: EncryptionConfigRepository
) : ResponseHandler {

    override fun handleResponse(request: ApiRequest, response: NetworkResponse.JsonResult) {
        val json = response.json
        if (json != null) {
            // Saving comes first, so the stored copy is the unmodified reply even when a later
            // block fails.
            if (request is JsonCache) {
                request.save(json)
            }
            if (request is TokenRequest) {
                json.optJSONObject("token")?.let {
                    SdkState.tokenJson = it
                    SdkState.keyValueStorage.value.saveToken(it.toString())
                }
            }
            if (request is ServiceEventsRequest) {
                json.optJSONArray("service_events")?.let {
                    servicesEventManager.onDataReceived(it)
                }
            }
            if (request is TargetingRequest) {
                json.optJSONObject("targeting_params")?.let {
                    targetingParamsManager.save(it)
                }
            }
            // Only RefreshRequest replies can trigger a refresh through this key, and only when
            // the value is true.
            if (request is RefreshRequest && json.has("refresh")) {
                if (json.optBoolean("refresh", false)) {
                    AdRefresher.refresh()
                }
            }
            // This key applies to every request type, and any error from removeIndex is swallowed.
            if (json.has("clear_last_index")) {
                if (json.optBoolean("clear_last_index", false)) {
                    runCatching {
                        indexProvider.removeIndex()
                    }
                }
            }
            if (json.has("app_data")) {
                runCatching {
                    val appObject = json.optJSONObject("app_data")
                    if (appObject != null) {
                        // optInt yields 0 when the field is missing or not numeric, and the
                        // positive check then keeps the current size.
                        val adBoxSize = appObject.optInt("ad_box_size")
                        if (adBoxSize > 0) {
                            com.appodeal.ads.AdSettings.adBoxSize = adBoxSize
                        }
                    }
                }
            }
            if (json.has("for_kids")) {
                runCatching {
                    val forKids = json.optBoolean("for_kids", false)
                    // The value is read before the assignment, so a refresh happens only when
                    // isChildDirected() reports a different result afterwards, for example false
                    // before and true after.
                    val kidValue = com.appodeal.ads.AdSettings.isChildDirected()
                    com.appodeal.ads.AdSettings.forKids = forKids
                    if (kidValue != com.appodeal.ads.AdSettings.isChildDirected()) {
                        AdRefresher.refresh()
                    }
                }
            }
            if (request is ExtRequest) {
                // A reply without an ext object resets the encryption config to 0 with no key. A
                // bk that is JSON null or an empty string is also passed as null, and ef defaults
                // to 0.
                json.optJSONObject("ext").let {
                    if (it == null) {
                        encryptionConfigRepository.config.update(0, null)
                    } else {
                        val ef = it.optInt("ef", 0)
                        val bk = if (it.isNull("bk")) null else it.optString("bk").ifEmpty { null }
                        encryptionConfigRepository.config.update(ef, bk)
                    }
                }
            }
            if (json.has("user_data")) {
                runCatching {
                    val userObject = json.optJSONObject("user_data")
                    UserDataHandler.update(userObject)
                    // InAppStats.instance is created on first use so that the amount has somewhere
                    // to be stored.
                    if (InAppStats.instance == null) {
                        InAppStats.instance = InAppStats()
                    }
                    val inAppStats: InAppStats = InAppStats.instance
                    if (userObject != null && userObject.has("inapp_amount")) {
                        // hasInApps follows the amount: 4.99 sets it true, while 0 or a negative
                        // amount sets it false. Without inapp_amount, both fields keep their
                        // earlier values.
                        inAppStats.inAppAmount = userObject.optDouble("inapp_amount", 0.0).toFloat()
                        inAppStats.hasInApps = inAppStats.inAppAmount > 0.0f
                    }
                }
            }
            if (json.has("placements")) {
                runCatching {
                    val segments = json.optJSONArray("placements")
                    val segmentRegistry = SegmentRegistry
                    if (segments != null) {
                        var i = 0
                        val length = segments.length()
                        while (i < length) {
                            // getJSONObject throws for an element that is not an object, which
                            // ends the loop and skips commit. A null from Segment.fromJson just
                            // skips that entry.
                            val segment = Segment.fromJson(segments.getJSONObject(i))
                            if (segment != null) {
                                // Carry over the stored timestamp of the previous entry with the same id.
                                segment.lastTimestamp =
                                    segmentRegistry.items[segment.id]?.lastTimestamp ?: 0L
                                segmentRegistry.items[segment.id] = segment
                            }
                            i++
                        }
                    }
                    // Commit runs even when placements is not an array. Registry entries whose ids
                    // are absent from the reply are kept, not removed.
                    segmentRegistry.commit()
                }
            }
            if (json.has("session_drop_store")) {
                if (json.optBoolean("session_drop_store", false)) {
                    runCatching {
                        SessionTrackerProvider.instance.sessionTracker.clearStoredSessions()
                        logInternal("SessionTracker", "Sessions cleared")
                    }
                }
            }
            // active_segment takes precedence, so when both keys are present, segments is ignored.
            if (json.has("active_segment")) {
                runCatching {
                    SegmentManager.applyActiveSegment(
                            contextProvider.applicationContext,
                            json.optJSONObject("active_segment")
                    )
                }
            } else if (json.has("segments")) {
                runCatching {
                    SegmentManager.applySegments(
                            contextProvider.applicationContext,
                            json.optJSONArray("segments")
                    )
                }
            }
        }
    }
}
