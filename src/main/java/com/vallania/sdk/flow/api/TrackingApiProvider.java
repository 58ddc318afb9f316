/*
 * Routes calls in the "Tracking" namespace to senders of tracking URLs for one ad. execute takes
 * the ad from the component context under "show_ad" and picks the URL list that the api name asks
 * for: impression, click, load, reward, video event, error, AdChoices, end card or native. Each
 * sender checks its list, builds a map with "trackUrl" and optional "trackUrlType" and
 * "trackMetricsContext", adds unit data through attachAdInfo and passes the map to sendTrack. Some
 * api names fan out into several sends, so one callback can receive several results.
 */
package com.vallania.sdk.flow.api;

import android.text.TextUtils;

import com.vallania.sdk.ads.rewardads.DravivanRewardInfo;
import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.MessageFormatter;
import com.vallania.sdk.base.common.TrackHandler;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.model.api.TrackUrlResult;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.UnitSettingHolder;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.Companion;
import com.vallania.sdk.base.network.bean.Icon;
import com.vallania.sdk.base.network.bean.NativeResponse;
import com.vallania.sdk.base.network.bean.VideoEvent;
import com.vallania.sdk.base.network.bean.VideoResponse;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackHelper;
import com.vallania.sdk.track.TrackManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Capability provider for the "Tracking" namespace.
 * All tracking requests are sent through TrackHandler.
 */
public class TrackingApiProvider implements ApiProvider {

    /**
     * Dispatches one Tracking api call. "handleTrackUrl" is served first because it carries its
     * own URLs in params and needs no ad. Every other name needs an AdResponse stored in the
     * context under "show_ad". The innerCalled flag is not read here. Any exception thrown while
     * dispatching is caught below and turned into a failed TrackUrlResult. That includes a
     * ClassCastException from the ad lookup and a NullPointerException when a null api reaches the
     * switch.
     */
    @Override
    public final void execute(String api, Object params, ApiParams rawParams, ComponentContext componentContext, boolean innerCalled, ApiResultCallback callback) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("TrackingApiProvider execute: ", api));

        // Every branch below reports through this wrapper, built from this provider, the api name,
        // the context and the caller's callback, instead of calling the caller's callback
        // directly.
        TrackingApiProviderClosure finalCallback = new TrackingApiProviderClosure(this, api, componentContext, callback);

        try {
            if (TextUtils.equals(api, "handleTrackUrl")) {
                // Only a Map is accepted; any other params type reaches the return without sending
                // anything.
                if (params instanceof Map) {
                    Map trackParams = (Map) params;
                    sendTrack(trackParams, finalCallback);
                }
                return;
            }

            // The cast throws if something other than an AdResponse is stored under this key, and
            // the outer catch turns that into a failed result.
            AdResponse adResponse = (AdResponse) componentContext.get("show_ad");
            if (adResponse == null) {
                // With no ad in the context there are no URLs to read, so every ad-based api name
                // ends here with an error result.
                finalCallback.onResult(new IllegalArgumentException(""));
                return;
            }
            // Null for ads without a video part; each video branch below checks it before calling
            // its helper.
            VideoResponse videoResponse = adResponse.getVideoResponse();

            switch (api) {
                case "trackAdImpression":
                    // This analytics event records the api call itself and is separate from the
                    // per-list events posted inside the helpers. A failure here is only logged, so
                    // the URL sends below still go out.
                    if (TrackHelper.isTrackingEnabled()) {
                        try {
                            TrackManager.getInstance().postEvent(
                                    new TrackEventData(componentContext, "track_ad_imp_api"));
                        } catch (Exception e) {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                    "    >> [TrackHelper] trackAdImpApi failed: " + e);
                        }
                    }
                    // Up to three independent sends: ad-level impression URLs, then VAST
                    // impression trackers when a video response exists, then native impression
                    // trackers when a native response exists. All report to the same callback. A
                    // video ad with both lists therefore produces two results, and an empty list
                    // adds an error result without stopping the others.
                    trackImpression(componentContext, adResponse, finalCallback);
                    if (videoResponse != null) {
                        trackVastImpression(componentContext, adResponse, videoResponse, finalCallback);
                    }
                    if (adResponse.getNativeResponse() != null) {
                        trackAdNativeImpression(componentContext, adResponse,
                                adResponse.getNativeResponse(), finalCallback);
                    }
                    break;
                case "trackAdClick":
                    // The ad-level click URLs are sent when present, but the video and native
                    // click trackers below are attempted whether or not this list was empty.
                    if (adResponse.getClickUrls() == null || adResponse.getClickUrls().length == 0) {
                        finalCallback.onResult(new IllegalArgumentException("trackAdClick, but ad click url is empty"));
                    } else {
                        // Every click list except the AdChoices one is tagged with trackUrlType
                        // click. Impression lists are tagged impression, and the other senders
                        // leave the type out.
                        HashMap<String, Object> args = new HashMap<>();
                        args.put("trackUrl", adResponse.getClickUrls());
                        args.put("trackUrlType", "click");
                        attachAdInfo(args, adResponse);
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackingApiProvider execute: trackAdClick started");
                        sendTrack(args, finalCallback);
                    }
                    if (videoResponse != null) {
                        trackAdVideoClickImpl(adResponse, videoResponse, finalCallback);
                    }
                    if (adResponse.getNativeResponse() != null) {
                        trackAdNativeClick(adResponse, adResponse.getNativeResponse(), finalCallback);
                    }
                    break;
                case "trackAdLoad":
                    trackAdLoaded(adResponse, finalCallback);
                    break;
                case "trackAdReward":
                    trackReward(componentContext, adResponse, finalCallback);
                    break;
                case "trackVideoEvent": {
                    // Event parameters come from params when it is a Map, otherwise from the raw
                    // ApiParams. If both are absent, the helper reports the null map as an error,
                    // but only when a video response exists.
                    Map eventParams = null;
                    if (params != null && params instanceof Map) {
                        eventParams = (Map) params;
                    } else if (rawParams != null) {
                        eventParams = rawParams.params;
                    }
                    if (videoResponse != null) {
                        dispatchAdVideoEventImpl(adResponse, videoResponse, eventParams, finalCallback);
                    }
                    break;
                }
                case "trackVideoError":
                    if (videoResponse != null) {
                        trackAdVideoErrorImpl(adResponse, videoResponse, finalCallback);
                    }
                    break;
                case "trackAdChoicesImpression":
                    if (videoResponse != null) {
                        trackAdChoicesImpressionImpl(adResponse, videoResponse, finalCallback);
                    }
                    break;
                case "trackAdChoicesClick":
                    if (videoResponse != null) {
                        trackAdChoicesClickImpl(adResponse, videoResponse, finalCallback);
                    }
                    break;
                case "trackEndCardImpression":
                    if (videoResponse != null) {
                        trackAdEndCardImpressionImpl(adResponse, videoResponse, finalCallback);
                    }
                    break;
                case "trackEndCardClick":
                    // Same ad-level click URL send as trackAdClick. It is followed by the end
                    // card's own click trackers instead of the video click trackers.
                    if (adResponse.getClickUrls() == null || adResponse.getClickUrls().length == 0) {
                        finalCallback.onResult(new IllegalArgumentException("trackAdClick, but ad click url is empty"));
                    } else {
                        HashMap<String, Object> args = new HashMap<>();
                        args.put("trackUrl", adResponse.getClickUrls());
                        args.put("trackUrlType", "click");
                        attachAdInfo(args, adResponse);
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackingApiProvider execute: trackAdClick started");
                        sendTrack(args, finalCallback);
                    }
                    if (videoResponse != null) {
                        trackAdEndCardClickImpl(componentContext, adResponse, videoResponse, finalCallback);
                    }
                    break;
                // Same handling as handleTrackUrl, but this branch is reached only after an ad
                // response was found in the context.
                case "handleTrack":
                    if (params instanceof Map) {
                        Map trackParams = (Map) params;
                        sendTrack(trackParams, finalCallback);
                    }
                    break;
                default:
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackingApiProvider Unknown method: " + api);
                    // An unknown name yields a failed TrackUrlResult instead of an exception, so
                    // the caller still receives a result object.
                    finalCallback.onResult(new TrackUrlResult(false, "", "not support method", false, 0, "native"));
                    break;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessages.concat("TrackingApiProvider execute failed: ", api), e);
            // The exception text goes back to the caller in the result message, besides being
            // logged with its stack above.
            String msg = "not except error, e = " + e.toString();
            finalCallback.onResult(new TrackUrlResult(false, "", msg, false, 0, "native"));
        }
    }

    /**
     * Invokes the given method of the "Tracking" namespace through the api registry.
     */
    public static void callTrackingApi(ComponentContext componentContext, String method) {
        // Does nothing for a null context or an empty method. For method "trackAdClick", the
        // expression handed to the registry is "@{Tracking.trackAdClick()}", and null is passed as
        // the last argument.
        if (componentContext != null && !TextUtils.isEmpty(method)) {
            ApiCallConfig config = new ApiCallConfig(LogMessages.concat("@{Tracking.", method, "()}"), true);
            ApiRegistry.INSTANCE.call(config, componentContext, null);
        }
    }

    // ================================================================
    // Impression
    // ================================================================

    public static void trackImpression(ComponentContext componentContext, AdResponse adResponse, ApiResultCallback cb) {
        // Sends the ad-level impression URLs. The count is taken before any other step because the
        // metric below needs it even when the array is null.
        String[] impUrls = adResponse.getImpurls();
        int urlCount = impUrls == null ? 0 : impUrls.length;

        // The metric is posted before the empty check, so a response with no impression URLs still
        // records url_count 0.
        if (TrackHelper.isTrackingEnabled()) {
            try {
                TrackManager.getInstance().postEvent(
                        new TrackEventData(componentContext, "track_ad_resp_imp")
                                .addExtra("url_count", urlCount));
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [TrackHelper] trackAdRespImp failed: ", e));
            }
        }

        if (urlCount == 0) {
            cb.onResult(new IllegalArgumentException("trackAdImpression, but Impression url is empty"));
            return;
        }
        HashMap<String, Object> newMap = new HashMap<>();
        newMap.put("trackUrl", impUrls);
        // Only the three impression senders attach the component context under
        // trackMetricsContext.
        newMap.put("trackMetricsContext", componentContext);
        newMap.put("trackUrlType", "impression");
        attachAdInfo(newMap, adResponse);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackingApiProvider execute: trackAdImpression started");
        sendTrack(newMap, cb);
    }

    /**
     * Same flow as trackImpression, but it uses the VAST impression trackers of the video response
     * and posts the event track_ad_vast_imp. The tracker count is recorded even when it is zero.
     */
    public static void trackVastImpression(ComponentContext componentContext, AdResponse adResponse, VideoResponse videoResponse, ApiResultCallback cb) {
        String[] impTrackers = videoResponse.getImpTrackers();
        int urlCount = impTrackers == null ? 0 : impTrackers.length;

        if (TrackHelper.isTrackingEnabled()) {
            try {
                TrackManager.getInstance().postEvent(
                        new TrackEventData(componentContext, "track_ad_vast_imp")
                                .addExtra("url_count", urlCount));
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [TrackHelper] trackAdVastImp failed: ", e));
            }
        }

        if (urlCount == 0) {
            cb.onResult(new IllegalArgumentException("trackAdVideoImpression, but video imp url is empty"));
            return;
        }
        HashMap<String, Object> newMap = new HashMap<>();
        newMap.put("trackUrl", impTrackers);
        newMap.put("trackMetricsContext", componentContext);
        newMap.put("trackUrlType", "impression");
        attachAdInfo(newMap, adResponse);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackingApiProvider execute: trackAdVideoImpression started");
        sendTrack(newMap, cb);
    }

    /**
     * Sends the view tracking URL of the first AdChoices icon only. Unlike most senders, the
     * trackUrl here is a single String, not an array. When the video response has no icon, the
     * method returns without sending and without calling cb.
     */
    public static void trackAdChoicesImpressionImpl(AdResponse adResponse, VideoResponse videoResponse, ApiResultCallback cb) {
        Icon icon = videoResponse.getIcon() != null && videoResponse.getIcon().length > 0 ? videoResponse.getIcon()[0] : null;
        if (icon != null) {
            if (TextUtils.isEmpty(icon.getViewTracking())) {
                cb.onResult(new IllegalArgumentException("trackAdChoicesImpression, but icon view url is empty"));
                return;
            }
            HashMap<String, Object> newMap = new HashMap<>();
            newMap.put("trackUrl", icon.getViewTracking());
            attachAdInfo(newMap, adResponse);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackingApiProvider execute: trackAdChoicesImpression started");
            sendTrack(newMap, cb);
        }
    }

    // ================================================================
    // Click
    // ================================================================

    public static void trackAdChoicesClickImpl(AdResponse adResponse, VideoResponse videoResponse, ApiResultCallback cb) {
        // Only the first icon is used. Its click trackers are sent as an array without a
        // trackUrlType. With no icon, the method returns without calling cb.
        Icon icon = null;
        if (videoResponse.getIcon() != null && videoResponse.getIcon().length > 0) {
            icon = videoResponse.getIcon()[0];
        }
        if (icon != null) {
            if (icon.getClickTracking() == null || icon.getClickTracking().length == 0) {
                cb.onResult(new IllegalArgumentException("trackAdChoicesClick, but ad click url is empty"));
                return;
            }
            HashMap<String, Object> newMap = new HashMap<>();
            newMap.put("trackUrl", icon.getClickTracking());
            attachAdInfo(newMap, adResponse);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackingApiProvider execute: trackAdChoicesClick started");
            sendTrack(newMap, cb);
        }
    }

    /**
     * Picks the click trackers for an end card click, in this order: the companion at the index
     * stored in the context under endcard_companion_index, then the response's single companion,
     * then the video click trackers. For example, index 1 with three companions whose second has
     * two trackers sends those two. Index 3 is out of range there and falls through to the next
     * choice. If the list is still empty after every fallback, the result is an error.
     */
    public static void trackAdEndCardClickImpl(ComponentContext cc, AdResponse adResponse, VideoResponse videoResponse, ApiResultCallback cb) {
        String[] clickTrackers = videoResponse.getClickTrackers();
        // Prefer the click trackers of the selected end card companion, if any
        String[] selectedCompanionClickTrackers = null;
        if (cc != null) {
            try {
                // Only an Integer value is used. A negative index, an index past the end of the
                // companions array, a null companion or any Throwable while reading them leaves
                // the selection unset, so the fallbacks apply.
                Object indexObj = cc.get("endcard_companion_index");
                if (indexObj instanceof Integer) {
                    int selectedIndex = (Integer) indexObj;
                    if (selectedIndex >= 0) {
                        Companion[] companions = videoResponse.getCompanions();
                        if (companions != null && selectedIndex < companions.length) {
                            Companion selectedCompanion = companions[selectedIndex];
                            if (selectedCompanion != null) {
                                selectedCompanionClickTrackers = selectedCompanion.getClickTrackers();
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("TrackingApiProvider resolveSelectedCompanionClickTrackers failed: ", e));
            }
        }
        // An empty tracker array on the selected companion counts the same as no selection.
        if (selectedCompanionClickTrackers != null && selectedCompanionClickTrackers.length > 0) {
            clickTrackers = selectedCompanionClickTrackers;
        } else {
            Companion companion = videoResponse.getCompanion();
            if (companion != null
                    && companion.getClickTrackers() != null
                    && companion.getClickTrackers().length > 0) {
                clickTrackers = companion.getClickTrackers();
            }
        }
        if (clickTrackers == null || clickTrackers.length == 0) {
            cb.onResult(new IllegalArgumentException("trackAdEndCardClick, but clickTrackers url is empty"));
            return;
        }
        HashMap<String, Object> newMap = new HashMap<>();
        newMap.put("trackUrl", clickTrackers);
        newMap.put("trackUrlType", "click");
        attachAdInfo(newMap, adResponse);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackingApiProvider execute: trackAdEndCardClick started");
        sendTrack(newMap, cb);
    }

    /**
     * Sends the video click trackers tagged as click. execute calls it for trackAdClick after the
     * ad-level click URLs.
     */
    public static void trackAdVideoClickImpl(AdResponse adResponse, VideoResponse videoResponse, ApiResultCallback cb) {
        if (videoResponse.getClickTrackers() == null || videoResponse.getClickTrackers().length == 0) {
            cb.onResult(new IllegalArgumentException("trackAdVideoClick, but video click url is empty"));
            return;
        }
        HashMap<String, Object> newMap = new HashMap<>();
        newMap.put("trackUrl", videoResponse.getClickTrackers());
        newMap.put("trackUrlType", "click");
        attachAdInfo(newMap, adResponse);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackingApiProvider execute: trackAdVideoClick started");
        sendTrack(newMap, cb);
    }

    // ================================================================
    // Video
    // ================================================================

    public static void trackAdVideoErrorImpl(AdResponse adResponse, VideoResponse videoResponse, ApiResultCallback cb) {
        // Sends the video error URLs as a plain tracking list without a trackUrlType.
        if (videoResponse.getError() == null || videoResponse.getError().length == 0) {
            cb.onResult(new IllegalArgumentException("trackAdVideoError, but video error url is empty"));
            return;
        }
        HashMap<String, Object> newMap = new HashMap<>();
        newMap.put("trackUrl", videoResponse.getError());
        attachAdInfo(newMap, adResponse);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackingApiProvider execute: trackAdVideoError started");
        sendTrack(newMap, cb);
    }

    /**
     * Requires a map holding a VideoEvent under video_event. A close event also tracks closeLinear
     * right after, so cb can get two results, one for each event.
     */
    public static void dispatchAdVideoEventImpl(AdResponse adResponse, VideoResponse videoResponse, Map map, ApiResultCallback cb) {
        if (map == null) {
            cb.onResult(new IllegalArgumentException("trackAdVideoEvent, but dataParams is empty"));
            return;
        }
        Object eventObj = map.get("video_event");
        if (eventObj == null || !(eventObj instanceof VideoEvent)) {
            cb.onResult(new IllegalArgumentException("trackAdVideoEvent, but video event is empty"));
            return;
        }
        VideoEvent videoEvent = (VideoEvent) eventObj;
        trackVideoEvent(adResponse, videoResponse, videoEvent, cb);
        if (videoEvent == VideoEvent.close) {
            trackVideoEvent(adResponse, videoResponse, VideoEvent.closeLinear, cb);
        }
    }

    /**
     * Looks up the URL list for one event in the video response's event map. The value is cast to
     * String[], so an entry of another type throws, and the catch below only logs it.
     */
    public static void trackVideoEvent(AdResponse adResponse, VideoResponse videoResponse, VideoEvent videoEvent, ApiResultCallback cb) {
        try {
            if (videoResponse.getTrackEvent() == null) {
                cb.onResult(new IllegalArgumentException("trackAdVideoEvent, but TrackEvent in videoResponse is null"));
                return;
            }

            // containsKey separates an event that is absent from the map from one that is present
            // with a null or empty list, and each case gets its own error message.
            if (!videoResponse.getTrackEvent().containsKey(videoEvent)) {
                cb.onResult(new IllegalArgumentException("trackAdVideoEvent, but no video track event in videoResponse, event = " + videoEvent));
                return;
            }

            String[] videoEventUrls = (String[]) videoResponse.getTrackEvent().get(videoEvent);
            if (videoEventUrls == null || videoEventUrls.length == 0) {
                cb.onResult(new IllegalArgumentException("trackAdVideoEvent, but videoEventUrls is empty"));
                return;
            }

            HashMap<String, Object> newMap = new HashMap<>();
            newMap.put("trackUrl", videoEventUrls);
            attachAdInfo(newMap, adResponse);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "TrackingApiProvider execute: trackAdVideoEvent started, videoEventType = " + videoEvent);
            sendTrack(newMap, cb);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TrackingApiProvider] trackAdVideoEventImpl Failed: ", e));
        }
    }

    // ================================================================
    // Load
    // ================================================================

    public static void trackAdLoaded(AdResponse adResponse, ApiResultCallback cb) {
        // The load URL is a single String and is sent as one, without a trackUrlType.
        if (TextUtils.isEmpty(adResponse.getLoadUrl())) {
            cb.onResult(new IllegalArgumentException("trackAdLoad, but load url is empty"));
            return;
        }
        HashMap<String, Object> newMap = new HashMap<>();
        newMap.put("trackUrl", adResponse.getLoadUrl());
        attachAdInfo(newMap, adResponse);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackingApiProvider execute: trackAdLoad started");
        sendTrack(newMap, cb);
    }

    // ================================================================
    // Reward
    // ================================================================

    public static void trackReward(ComponentContext cc, AdResponse adResponse, ApiResultCallback cb) {
        try {
            // Builds the reward callback URL from a template. Only values starting with "http" are
            // accepted, which also lets "https" through.
            String rewardCallbackTracking = adResponse.getRewardCallbackTracking();
            if (TextUtils.isEmpty(rewardCallbackTracking)) {
                cb.onResult(new IllegalArgumentException("trackAdReward, but rewardCallbackTracking is empty"));
                return;
            }
            if (!rewardCallbackTracking.startsWith("http")) {
                cb.onResult(new IllegalArgumentException("trackAdReward, but rewardCallbackTracking is not start with http"));
                return;
            }
            // Every {timestamp} is replaced by the current epoch milliseconds, so two calls
            // produce different URLs.
            if (rewardCallbackTracking.contains("{timestamp}")) {
                String newUrl = rewardCallbackTracking.replace("{timestamp}", System.currentTimeMillis() + "");
                rewardCallbackTracking = newUrl;
            }
            // The amount comes from the DravivanRewardInfo stored under reward_info. With no
            // context, no info or an empty amount, the placeholder becomes "0", so a template
            // ending "amt={reward_amount}" is sent ending "amt=0".
            if (rewardCallbackTracking.contains("{reward_amount}")) {
                String rewardAmount = null;
                if (cc != null) {
                    // The cast throws if another type is stored under this key. The catch below
                    // then passes that exception to cb as the result.
                    DravivanRewardInfo rewardInfo = (DravivanRewardInfo) cc.get("reward_info");
                    if (rewardInfo != null) {
                        rewardAmount = rewardInfo.getRewardAmount();
                    }
                }

                String newUrl = rewardCallbackTracking.replace("{reward_amount}",
                        TextUtils.isEmpty(rewardAmount) ? "0" : rewardAmount);
                rewardCallbackTracking = newUrl;
            }

            HashMap<String, Object> newMap = new HashMap<>();
            newMap.put("trackUrl", rewardCallbackTracking);
            attachAdInfo(newMap, adResponse);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackingApiProvider execute: trackAdReward started");
            sendTrack(newMap, cb);
        } catch (Exception e) {
            cb.onResult(e);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TrackingApiProvider] trackAdReward Failed: ", e));
        }
    }

    // ================================================================
    // EndCard
    // ================================================================

    public static void trackAdEndCardImpressionImpl(AdResponse adResponse, VideoResponse videoResponse, ApiResultCallback cb) {
        // An end card impression is the creativeView event of the response's single companion. The
        // selected-companion index used for end card clicks is not read here.
        Companion companion = videoResponse.getCompanion();
        if (companion == null) {
            cb.onResult(new IllegalArgumentException("trackAdEndCardImpression, but companion is null"));
            return;
        }
        if (companion.getTrackEvent() == null) {
            cb.onResult(new IllegalArgumentException("trackAdEndCardImpression, but TrackEvent in companion is null"));
            return;
        }
        if (!companion.getTrackEvent().containsKey(VideoEvent.creativeView)) {
            cb.onResult(new IllegalArgumentException("trackAdEndCardImpression, but no creativeView event in companion"));
            return;
        }
        // The value is cast to String[]. This method has no catch of its own, so a wrongly typed
        // entry propagates to execute, which turns it into a failed TrackUrlResult.
        String[] videoEventUrls = (String[]) companion.getTrackEvent().get(VideoEvent.creativeView);
        if (videoEventUrls == null || videoEventUrls.length == 0) {
            cb.onResult(new IllegalArgumentException("trackAdEndCardImpression, but creativeViewEventUrls is empty"));
            return;
        }
        HashMap<String, Object> newMap = new HashMap<>();
        newMap.put("trackUrl", videoEventUrls);
        attachAdInfo(newMap, adResponse);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackingApiProvider execute: trackAdEndCardImpression started");
        sendTrack(newMap, cb);
    }

    // ================================================================
    // Native
    // ================================================================

    public static void trackAdNativeClick(AdResponse adResponse, NativeResponse nativeResponse, ApiResultCallback cb) {
        // Native click trackers are tagged click like the ad-level and video lists. In
        // trackAdClick they are sent after both of them.
        if (nativeResponse.getClickTrackers() == null || nativeResponse.getClickTrackers().length == 0) {
            cb.onResult(new IllegalArgumentException("trackAdNativeClick, but video click url is empty"));
            return;
        }
        HashMap<String, Object> newMap = new HashMap<>();
        newMap.put("trackUrl", nativeResponse.getClickTrackers());
        newMap.put("trackUrlType", "click");
        attachAdInfo(newMap, adResponse);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackingApiProvider execute: trackAdNativeClick started");
        sendTrack(newMap, cb);
    }

    /**
     * Same flow as trackImpression for the native response's impression trackers. It posts
     * track_ad_native_imp with the tracker count before the empty check.
     */
    public static void trackAdNativeImpression(ComponentContext componentContext, AdResponse adResponse, NativeResponse nativeResponse, ApiResultCallback cb) {
        String[] impTrackers = nativeResponse.getImpTrackers();
        int urlCount = impTrackers == null ? 0 : impTrackers.length;

        if (TrackHelper.isTrackingEnabled()) {
            try {
                TrackManager.getInstance().postEvent(
                        new TrackEventData(componentContext, "track_ad_native_imp")
                                .addExtra("url_count", urlCount));
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("    >> [TrackHelper] trackAdNativeImp failed: ", e));
            }
        }

        if (urlCount == 0) {
            cb.onResult(new IllegalArgumentException("trackAdNativeImpression, but video imp url is empty"));
            return;
        }
        HashMap<String, Object> newMap = new HashMap<>();
        newMap.put("trackUrl", impTrackers);
        newMap.put("trackMetricsContext", componentContext);
        newMap.put("trackUrlType", "impression");
        attachAdInfo(newMap, adResponse);
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "TrackingApiProvider execute: trackAdNativeImpression started");
        sendTrack(newMap, cb);
    }

    /**
     * Common exit for every tracking send. It writes expireTime from the app-wide settings into
     * the given map, so a map passed in by handleTrack or handleTrackUrl is changed in place. It
     * then hands the map to TrackHandler with cb wrapped in a TrackingResultForwarder. Any
     * exception on the way is only logged.
     */
    public static void sendTrack(Map data, ApiResultCallback cb) {
        try {
            data.put("expireTime", AppSettingHolder.instance.response.trackExpireTime);
            TrackHandler.handleTrack(data, new TrackingResultForwarder(cb));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [TrackingApiProvider] finalTrack Failed: ", e));
        }
    }

    /**
     * Adds unit data only when the ad response has a non-empty unit id. It puts the retry limit
     * max_track_retry_ctn from the unit setting, looked up by ad type and unit id, along with
     * unitId and the raw adFormat under adType. Otherwise the map is left unchanged.
     */
    public static void attachAdInfo(HashMap<String, Object> trackPromptParams, AdResponse adResponse) {
        String unitId = null;
        // The unit id is assigned inside the condition, so the getter is read once and the value
        // is reused for the lookup and the map entry.
        if (adResponse != null && !TextUtils.isEmpty((unitId = adResponse.getAdUnitId()))) {
            int adFormat = adResponse.getAdFormat();
            trackPromptParams.put("max_track_retry_ctn",
                    UnitSettingHolder.INSTANCE.getUnitSetting(AdType.fromValue(adFormat), unitId).maxTrackRetryCount);
            trackPromptParams.put("unitId", unitId);
            trackPromptParams.put("adType", adFormat);
        }

    }
}
