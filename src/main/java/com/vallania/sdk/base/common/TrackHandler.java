/*
 * Deduplicates and dispatches tracking-URL requests. handleTrack reads one map element:
 * parseTrackUrls expands its URLs, filling {key} placeholders from customData, and reads an
 * expiry, retry limit, source tag and type; each URL then goes to trackUrl with its own
 * TrackCallback. trackUrl uses a per-URL lock to check trackedUrls (URL to expiry millis) and
 * answers at once while that expiry is in the future; otherwise it registers the callback in
 * pendingCallbacks and, only for the first caller of a URL not yet in trackingUrls, calls
 * sendTrackRequest. sendTrackRequest picks an OkHttp task, an OkHttp direct request or a Volley
 * queue from remote settings. finishTracking answers every waiting callback and clears the URL's
 * lock and in-flight mark, and markTrackedUrl stores an expiry and keeps the cache bounded; all
 * this state is static and shared by every caller.
 */
package com.vallania.sdk.base.common;

import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent;
import com.vallania.sdk.base.common.model.api.TrackUrlResult;
import com.vallania.sdk.base.common.paramter.BaseParameter;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.setting.UnitSettingHolder;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.base.network.NetworkClient;
import com.vallania.sdk.base.network.OkHttpDirectRequester;
import com.vallania.sdk.base.network.TrackingListener;
import com.vallania.sdk.base.network.TrackingRequest;
import com.vallania.sdk.base.network.TrackingResponseAdapter;
import com.vallania.sdk.base.network.TrackingTask;
import com.vallania.sdk.base.network.bean.RetryConfig;
import com.vallania.sdk.base.network.volley.RequestQueue;
import com.vallania.sdk.base.network.volley.VolleyError;
import com.vallania.sdk.flow.api.ApiResultCallback;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackHelper;
import com.vallania.sdk.track.TrackManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Tracking URL handler
 * Responsible for handling trackUrl in JSON dictionary:
 * 1. Extract dynamic fields from JSON and replace placeholders with customData
 * 2. Check if URL has been tracked within validity period
 * 3. If URL is valid, initiate the tracking network request
 * 4. Return tracking result
 * */
public abstract class TrackHandler {
    /**
     * Maps each tracked URL to the wall-clock millis at which its dedup window ends; trackUrl
     * answers from it while now is below that value, and markTrackedUrl fills and prunes it.
     */
    public static final ConcurrentHashMap<String,Long> trackedUrls = new ConcurrentHashMap<>();
    /**
     * Lets markTrackedUrl run its pruning on only one thread at a time; other callers just insert
     * and return.
     */
    public static final AtomicBoolean cleanupRunning = new AtomicBoolean(false);
    /**
     * URLs with a request in flight. Entries are added in trackUrl and removed in finishTracking,
     * both under the pendingCallbacks monitor, so only the first caller for a URL sends.
     */
    public static final ConcurrentLinkedQueue<String> trackingUrls = new ConcurrentLinkedQueue<>();
    /**
     * Callbacks waiting on each in-flight URL. It is a plain HashMap, so every read and write here
     * synchronizes on the map itself.
     */
    public static final HashMap<String, List<TrackCallback>> pendingCallbacks = new HashMap<>();
    /**
     * One ReentrantLock per URL, created lazily inside synchronized(urlLocks) so two threads never
     * create separate locks for the same URL; it is removed on a cache hit and when tracking
     * finishes.
     */
    public static final ConcurrentHashMap<String, Lock> urlLocks = new ConcurrentHashMap<>();

    /**
     * Replace custom placeholders: supports {key1}, {key2} format placeholders in URL, values from customData
     * Each placeholder is replaced independently.
     */
    public static String replacePlaceholders(String url, Object customData) {
        // Keys are cast to String, so a non-String key throws; the catch then returns the URL with
        // the replacements done before that entry. Example: "a?id={id}&s={s}" with {id=7, s=null}
        // gives "a?id=7&s=", because a null value becomes an empty string.
        try {
            if (customData != null && customData instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) customData;
                for (Map.Entry<?,?> entry : map.entrySet()) {
                    String key = (String) entry.getKey();
                    Object valObj = entry.getValue();
                    String val = valObj == null ? "" : valObj.toString();
                    // String.replace is literal, not regex, and replaces every occurrence of the
                    // placeholder.
                    url = url.replace("{" + key + "}", val);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, LogMessages.concat("    >> [TrackHandler] replaceCustomPlaceholders Failed: ", e));
        }
        return url;
    }

    /**
     * Accepts trackUrl as a String, a List (non-String elements skipped) or a String[], applying
     * the same customData to each entry. A missing key or any other type yields an empty list, and
     * a null map throws inside the try, which also yields an empty list.
     */
    public static ArrayList<String> parseTrackUrls(Map<?, ?> map) {
        ArrayList<String> ret = new ArrayList<>();
        try {
            if (map.containsKey("trackUrl")) {
                Object ord = map.get("customData");
                Object urlobj = map.get("trackUrl");
                if (urlobj instanceof String) {
                    // String format: replace placeholders and return directly.
                    ret.add(replacePlaceholders((String) urlobj, ord));
                    return ret;
                }else if (urlobj instanceof List) {
                    for (Object o : (List) urlobj) {
                        if (o instanceof String) {
                           ret.add(replacePlaceholders((String) o, ord));
                        }
                    }
                }else if (urlobj instanceof String[]) {
                    for (String s : (String[]) urlobj) {
                         ret.add(replacePlaceholders(s, ord));
                    }
                }
            }
        }catch (Exception e) {
            VallaniaLog.log(CUSTOM,LogMessages.concat("    >> [TrackHandler] parseTrackUrls Failed: ", e));
        }
        return ret;
    }

    /**
      Evict earliest expiring (smallest value) entries from trackedUrls until rmNum entries are removed or the snapshot is exhausted.
     */
    public static void evictEarliestExpiring(int rmNum) {
        // Zero or negative counts do nothing.
        if (rmNum <= 0) return;
        try {
            // Snapshot entries for sorting (view snapshot iteration is safe)
            List<Map.Entry<String, Long>> entries = new ArrayList<>(trackedUrls.entrySet());
            // Sort ascending by value (earliest expiry first)
            Collections.sort(entries, new EntryValueComparator());
            int removed = 0;
            int n = entries.size();
            for (int i = 0; i < n && removed < rmNum; i++) {
                Map.Entry<String, Long> e = entries.get(i);
                String key = e.getKey();
                Long value = e.getValue();
                // The two-argument remove only succeeds if the key still maps to the snapshot's
                // value, so an entry refreshed by a concurrent put is kept and not counted. The
                // loop then moves on, which is why fewer than rmNum entries may go once the
                // snapshot runs out.
                if (trackedUrls.remove(key, value)) {
                    removed++;
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, LogMessages.concat("    >> [TrackHandler] evictEarliestExpiring failed: ", e));
        }
    }

    /**
     * Lightweight background cleanup to avoid unbounded growth of tracked URL cache.
     * - Prune expired entries when size exceeds cleanup threshold
     * - If still too large after cleanup, evict earliest expiring entries down to capacity
     */
    public static void markTrackedUrl(String url, long expireAt) {
        // Below 256 entries only the put happens. At 256 or more, expired entries are dropped, and
        // if more than 1024 remain the surplus is evicted by earliest expiry: with 1100 live
        // entries, needRemove is 76. All of this runs on the calling thread.
        int cleanUp_threshold = 256;
        int capacity = 1024;
        trackedUrls.put(url, expireAt);
        if (trackedUrls.size() < cleanUp_threshold) {
            return;
        }
        // A caller that loses this race skips cleanup instead of waiting; its own entry is already
        // stored.
        if (!cleanupRunning.compareAndSet(false, true)) {
            return;
        }
        try {
            long now = System.currentTimeMillis();
            // Iterate and remove expired entries
            trackedUrls.entrySet().removeIf(stringLongEntry -> stringLongEntry.getValue()==null || now >= stringLongEntry.getValue());
            // If still too large, evict earliest expiring entries down to capacity
            int size = trackedUrls.size();
            if (size > capacity) {
                int needRemove = size - capacity;
                evictEarliestExpiring(needRemove);
            }
        } catch (Exception e) {
            VallaniaLog.log(CUSTOM, "    >> [TrackHandler] cleanupUrlMapIfNeeded failed: " + e);
        } finally {
            // Reset in finally so an exception during cleanup does not leave the flag set and
            // block every later cleanup.
            cleanupRunning.set(false);
        }
    }


    /**
     * Invokes every callback registered for the URL in registration order, then drops the list.
     * Because this runs under the pendingCallbacks monitor, a concurrent trackUrl for the same URL
     * has either already added its callback to this list or waits until it is gone.
     */
    public static void callbackPendingTaskFinished(String url,TrackUrlResult trackRet) {
        try {
            synchronized (pendingCallbacks) {
                List<TrackCallback> pendingCallbacks2 = pendingCallbacks.get(url);
                if (pendingCallbacks2 != null && !pendingCallbacks2.isEmpty()) {
                    for (ApiResultCallback trackCallback : pendingCallbacks2) {
                        if(trackCallback != null) {
                            trackCallback.onResult(trackRet);
                        }
                    }
                    pendingCallbacks.remove(url);
                }
            }
        }catch (Exception e){
            VallaniaLog.log(CUSTOM,LogMessages.concat("    >> [TrackHandler] callbackPendingTaskFinished Failed: ", e));
        }
    }

    /**
     * Duplicates are not filtered: a callback added twice is invoked twice when the URL finishes.
     */
    public static void addToPendingTask(String url, TrackCallback callback) {
        try {
            synchronized (pendingCallbacks) {
                List<TrackCallback> li = pendingCallbacks.get(url);
                if (li == null) {
                    li = new ArrayList<>();
                    pendingCallbacks.put(url, li);
                }
                li.add(callback);
            }
        }catch (Exception e){
            VallaniaLog.log(CUSTOM,LogMessages.concat("    >> [TrackHandler] addToPendingTask Failed: ", e));
        }
    }

    /**
     * After removal, the next trackUrl for this URL creates a new lock object.
     */
    public static void removeLock(String url) {
        try {
            urlLocks.remove(url);
        }catch (Exception e){
            VallaniaLog.log(CUSTOM,LogMessages.concat("    >> [TrackHandler] removeLock Failed: ", e));
        }
    }

    /**
     * Builds a result with success false and the given code and message, answers every waiting
     * callback, then clears the lock and in-flight mark even if a callback throws. The whole
     * sequence holds the pendingCallbacks monitor (re-entered by callbackPendingTaskFinished,
     * which Java permits), so a concurrent trackUrl either joins before the callbacks fire or
     * starts a fresh request afterwards. It does not add the URL to trackedUrls.
     */
    public static void finishTracking(String trackUrl,String trackUrlType, String msg, int code,int totalTryTimes) {
        synchronized (pendingCallbacks) {
            try{
                TrackUrlResult trackRet = new TrackUrlResult(false, trackUrl, msg, false, totalTryTimes, trackUrlType);
                trackRet.code = code;
                TrackHandler.callbackPendingTaskFinished(trackUrl, trackRet);
            }finally {
                TrackHandler.removeLock(trackUrl);
                trackingUrls.remove(trackUrl);
            }
        }
    }

    // Sends the tracking request for a single URL, via OkHttp or Volley depending on settings
    public static void sendTrackRequest(String trackUrl,
                                         String trackUrlType,
                                         String autoTrackUrlType,
                                         int expireTime,
                                         int retryCount,
                                         int maxRetry,
                                         boolean autoTrack,
                                         ComponentContext metricsContext) {
        // Determine if it's an important tracking (impression/click)
        boolean isImportant = "impression".equals(autoTrackUrlType) ||
                              "click".equals(autoTrackUrlType);

        // Remote control: whether to set important tracking as high priority
        AppSettingManager settingManager = AppSettingHolder.instance;
        // High priority needs all three: a settings response, importantTrackHighPriority equal to
        // 1, and a type of impression or click.
        boolean setImportantTrackHighPriority = settingManager.response != null
             && settingManager.response.importantTrackHighPriority == 1
             && isImportant;

        // The label goes into the start metric and the handler; the same isSettingFlagOn check
        // below picks the send path.
        String method = "volley";
        if (settingManager.isSettingFlagOn()) {
            method = "okhttp";
        }
        // elapsedRealtime is monotonic, so durations measured from it are unaffected by wall-clock
        // changes.
        long startElapsed = SystemClock.elapsedRealtime();

        // The network-start metric is sent only for auto-tracked URLs with tracking enabled, and a
        // failure there is only logged so the request still goes out.
        if(autoTrack) {
            if (TrackHelper.isTrackingEnabled()) {
                try {
                    TrackManager.getInstance().postEvent(new TrackEventData(metricsContext, "track_url_network_start")
                    .addParam("track_url", trackUrl)
                    .addParam("retry_count", retryCount)
                    .addExtra("method", method));
                }catch (Exception e){
                    VallaniaLog.log(CUSTOM,LogMessages.concat("    >> [TrackHelper] trackUrlNetworkStart failed: ", e));
                }
            }
        }
        Context context = SdkContextHolder.getInstance().getContext();
        // One handler receives the outcome of this request and carries the retry count, retry
        // limit, expiry and timing needed to finish it.
        TrackRequestHandler trackRequestHandler = new TrackRequestHandler(autoTrack,metricsContext, trackUrl, retryCount,method, startElapsed, trackUrlType, expireTime,maxRetry, autoTrackUrlType);
        // trackUrl already rejects empty URLs, so this only stops direct callers.
        if(TextUtils.isEmpty(trackUrl)) return;
        List<String> trackList = Arrays.asList(trackUrl);
        // Failing through finishTracking with code -1 answers the waiting callbacks and clears the
        // URL's lock and in-flight mark instead of leaving them set.
        if(trackList == null || context == null) {
            finishTracking(trackUrl, trackUrlType, "context is null", -1, retryCount);
            return;
        }
        if(settingManager.isSettingFlagOn()){
            // With directTrackEnabled equal to 1, a TrackingTask runs on TaskExecutor, on its
            // high-priority path for important types; otherwise OkHttpDirectRequester sends it
            // with a client built from trackTimeout.
            boolean replace = settingManager.response.directTrackEnabled == 1;
            for (String url : trackList) {
                if (TextUtils.isEmpty(url)) continue;
                try {
                    if (replace) {
                        TrackingTask task = new TrackingTask(trackRequestHandler,context, url);
                        if (setImportantTrackHighPriority) {
                            TaskExecutor.executeHighPriority(task);
                        } else {
                            TaskExecutor.execute(task);
                        }
                    } else {
                        final NetworkClient networkClient = NetworkClient.create(settingManager.response.trackTimeout);
                        final RetryConfig retryConfig = settingManager.response.trackRetryConfig;
                        int retry = 0;
                        if(retryConfig.enabled) {
                            retry = retryConfig.maxRetries;
                        }
                        // The priority argument is 3 for important types and 2 otherwise.
                        OkHttpDirectRequester.sendTrackingRequest(url, networkClient, setImportantTrackHighPriority ? 3 : 2,new TrackingResponseAdapter(trackRequestHandler));
                    }
                    VallaniaLog.log(AdLogEvent.CUSTOM, "    >> track start url = " + url);
                } catch (Throwable t) {
                    VallaniaLog.log(AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessages.concat("TrackingRequest direct failed for url: ", url), t);
                    TrackingRequest.notifyError(trackRequestHandler, new VolleyError(t));
                }
            }
        }else {
            // Volley path: every URL is queued on the shared tracking queue with the highPriority
            // flag carried on the request. trackList has one element, so each loop here runs at
            // most once.
            final RequestQueue requestQueue = Networking.getTrackingRequestQueue();
            for (String url : trackList) {
                if (TextUtils.isEmpty(url)) continue;
                final TrackingListener listener = new TrackingListener(trackRequestHandler);
                final BaseParameter params = new BaseParameter(0,url);
                final TrackingRequest trackingRequest = new TrackingRequest(context, params, listener);
                trackingRequest.highPriority = setImportantTrackHighPriority;
                requestQueue.add(trackingRequest);
                VallaniaLog.log(AdLogEvent.CUSTOM, LogMessages.concat("    >> track start url = ", url));
            }
        }

    }

    //Attempts to lock the URL and execute tracking:
    //1. If TrackUrl already in trackedUrls and not expired: Notify the callback of 'tracked'
    //2. If TrackUrl is in trackingUrls: Only add callback to pendingCallbacks
    //3. Otherwise start sending request
    public static void trackUrl(String trackUrl,
                                 String trackUrlType,
                                 String autoTrackUrlType,
                                 int expireTime,
                                 int maxRetry,
                                 boolean autoTrack,
                                 ComponentContext metricsContext,
                                 TrackCallback callback) {
        // An empty URL is answered at once with code -1 and touches no shared state; callback must
        // be non-null.
        if (TextUtils.isEmpty(trackUrl)) {
            TrackUrlResult ret = new TrackUrlResult(false, trackUrl, "trackUrl is empty", false,maxRetry,trackUrlType);
            ret.code = -1;
            callback.onResult(ret);
            return;
        }
        Lock lock = null;
        try {
            // The get-or-create runs under urlLocks so it is atomic; a failure leaves lock null
            // and the caller gets a "lock unavailable" result.
            synchronized (urlLocks) {
                lock = urlLocks.get(trackUrl);
                if (lock == null) {
                    lock = new ReentrantLock();
                    urlLocks.put(trackUrl, lock);
                }
            }
        }catch (Exception e){
            VallaniaLog.log(CUSTOM,LogMessages.concat("    >> [TrackHandler] getLock Failed: ", e));
            lock = null;
        }
        if(lock ==null){
            VallaniaLog.log(CUSTOM,LogMessages.concat("getLock returned null for url: ", trackUrl));
            TrackUrlResult ret = new TrackUrlResult(false, trackUrl, "lock unavailable", false,maxRetry,trackUrlType);
            ret.code = -1;
            callback.onResult(ret);
            return;
        }
        try {
            lock.lock();
            if (trackedUrls.containsKey(trackUrl)) {
                Long trackedUrlEndTime = trackedUrls.get(trackUrl);
                long now = System.currentTimeMillis();
                // A hit needs the expiry strictly after now: with expiry 1000, now 999 is answered
                // as already tracked, while now 1000 removes the entry and tracks again.
                if(trackedUrlEndTime!=null && now < trackedUrlEndTime){
                    VallaniaLog.log(CUSTOM,"start track Url, but the url is tracked and not expiry, return. url = " + trackUrl);
                    TrackUrlResult ret  = new TrackUrlResult(true, trackUrl, "", true,maxRetry,trackUrlType);
                    callback.onResult(ret);
                    // The lock is dropped on a cache hit because no request follows.
                    removeLock(trackUrl);
                    return;
                }
                trackedUrls.remove(trackUrl);
            }
        } finally {
            lock.unlock();
        }

        // The callback is always registered first, then only the caller that adds the URL to
        // trackingUrls sends. Later callers just wait in the list, and because registration and
        // the check share the monitor that finishTracking holds, no callback is added between the
        // callbacks firing and the in-flight mark being cleared.
        synchronized (pendingCallbacks) {
            addToPendingTask(trackUrl, callback);
            if(!trackingUrls.contains(trackUrl)){
                trackingUrls.add(trackUrl);
            }else{
                VallaniaLog.log(CUSTOM,LogMessages.concat("start track Url, but the url is tracking, url = ", trackUrl));
                return;
            }
        }
        //start track url
        sendTrackRequest(trackUrl, trackUrlType, autoTrackUrlType, expireTime, 0, maxRetry, autoTrack, metricsContext);
    }

    /**
     * An element with no usable URLs does nothing and the caller's callback is never invoked.
     */
    public static void handleTrack(Map<?,?> trackElement, ApiResultCallback callback) {
        try {
            ArrayList<String> trackUrlList = parseTrackUrls(trackElement);
            // Defaults to 10 when absent; negative values are clamped to 0 before being passed
            // down as the expiry.
            int expireTime = 10;
            if(trackElement.containsKey("expireTime")){
                Integer expireTimeObj = (Integer) trackElement.get("expireTime");
                expireTime = expireTimeObj;
            }
            if(expireTime<0){
                expireTime = 0;
            }
            int maxRetry = getMaxRetryCount(trackElement);
            Object tmObj = trackElement.get("trackSource");
            // trackSource, trimmed and with empty mapped to null, becomes the trackUrlType
            // argument of trackUrl, while the trackUrl type read next becomes autoTrackUrlType.
            String trackMetricsTag = tmObj == null ? null :  String.valueOf(tmObj).trim();
            if(trackMetricsTag != null && trackMetricsTag.isEmpty()) trackMetricsTag = null;

            Object autoTrackUrlTypeOb = trackElement.get("trackUrlType");
            String autoTrackUrlType =  autoTrackUrlTypeOb == null ? null : String.valueOf(autoTrackUrlTypeOb).trim();
            if(autoTrackUrlType!=null && autoTrackUrlType.isEmpty()) autoTrackUrlType = null;
            // Only impression counts as auto-tracked; click still gets high priority in
            // sendTrackRequest but sends no metrics.
            boolean autoTrack = "impression".equals(autoTrackUrlType);
            Object trackMetricsContextObj = trackElement.get("trackMetricsContext");
            ComponentContext trackMetricsContext = trackMetricsContextObj instanceof ComponentContext ? (ComponentContext) trackMetricsContextObj : null;

            // Track each URL and pass trackMetricsContext
            for (String trackUrl : trackUrlList) {
                // Each URL gets its own start time, taken before its start metric, and its own
                // TrackCallback wrapping the same caller callback.
                long tryStamp = SystemClock.elapsedRealtime();
                if (autoTrack && TrackHelper.isTrackingEnabled()) {
                    try {
                        TrackManager.getInstance().postEvent(new TrackEventData(trackMetricsContext, "track_url_start")
                        .addParam("track_url", trackUrl));
                    }catch (Exception e){
                        VallaniaLog.log(CUSTOM,LogMessages.concat("    >> [TrackHelper] trackUrlStart failed: ", e));
                    }
                }

                TrackCallback callbackImpl = new TrackCallback(autoTrack, trackMetricsContext, tryStamp, callback);
                trackUrl(trackUrl, trackMetricsTag, autoTrackUrlType, expireTime, maxRetry, autoTrack, trackMetricsContext, callbackImpl);
            }
        }catch (Exception e){
            VallaniaLog.log(CUSTOM,LogMessages.concat("    >> [TrackHandler] handleTrack failed: ", e));
        }
    }

    /**
     * Order of lookup: a non-negative numeric max_track_retry_ctn (truncated by intValue, so 2.9
     * gives 2); otherwise the unit setting found by unitId, or pid if unitId is absent, together
     * with adType; otherwise 3.
     */
    public static int getMaxRetryCount(Map<?, ?> trackElement) {
        try {
            if (trackElement == null) {
                return 3;
            }
            Object maxRetryObj = trackElement.get("max_track_retry_ctn");
            if (maxRetryObj instanceof Number) {
                int maxRetry = ((Number) maxRetryObj).intValue();
                if (maxRetry >= 0) {
                    return maxRetry;
                }
            }

            Object pidObj = trackElement.get("unitId");
            if (pidObj == null) {
                pidObj = trackElement.get("pid");
            }
            Object adTypeObj = trackElement.get("adType");
            if (pidObj == null || adTypeObj == null) {
                // A missing unit id or ad type, a non-numeric or negative ad type, or an empty id
                // all fall back to 3.
                return 3;
            }
            String unitId = String.valueOf(pidObj);
            int adTypeInt = -1;
            if (adTypeObj instanceof Integer) {
                adTypeInt = (Integer) adTypeObj;
            } else if (adTypeObj instanceof Number) {
                adTypeInt = ((Number) adTypeObj).intValue();
            }
            if (TextUtils.isEmpty(unitId) || adTypeInt < 0) {
                return 3;
            }
            AdType adType2 = AdType.fromValue(adTypeInt);
            return UnitSettingHolder.INSTANCE.getUnitSetting(adType2, unitId).maxTrackRetryCount;
        } catch (Exception e) {
            // Any exception in the lookup is logged and also ends in the default of 3.
            VallaniaLog.log(AdLogEvent.CUSTOM,e.getMessage());
        }
        return 3;
    }

}
