/*
 * Routes string-named calls from the flow layer to two logging paths. A "collect" call builds a
 * JSON parameter object from a TrackEventData and posts it to TrackManager at once. A
 * "collectBatch" call queues LogEntry records, which are later sent as a JSON array in a POST to
 * uploadUrl. Queued entries leave through flushLogs, which runs on an explicit "flush", when the
 * queue reaches batchSize, or from the fixed-delay task on autoFlushScheduler. The other method
 * names change uploadUrl, batchSize, flushInterval and the auto flush flag, and results go back
 * through ApiResultCallback.onResult as true, false or null.
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.LogMessages;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.MessageFormatter;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.metadata.MetaDataHolder;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.util.CommonUtils;
import com.vallania.sdk.base.common.util.JsonUtils;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackEventType;
import com.vallania.sdk.track.TrackManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * All state is per instance except lock, which is static and so shared by every instance of this
 * provider.
 */
public class LoggingApiProvider implements ApiProvider {

    /**
     * Starts as a live single-thread scheduler with nothing scheduled until startAutoFlush runs.
     * It is volatile because restartAutoFlushTask swaps in a new executor after shutting this one
     * down, and other threads read the reference.
     */
    public volatile ScheduledExecutorService autoFlushScheduler = Executors.newScheduledThreadPool(1);

    // Auto flush task control flag
    public boolean autoFlushEnabled = true;

    // Log queue
    public final LinkedBlockingQueue<LogEntry> logQueue = new LinkedBlockingQueue<>();

    // Upload thread pool
    public final ExecutorService uploadExecutor = Executors.newCachedThreadPool();

    // Configuration parameters
    public String uploadUrl = CommonConstants.UPLOAD_URL;
    /**
     * This is both the largest number of entries one flushLogs call takes and the queue size at
     * which collectLog starts a flush. With 50, collecting the fiftieth entry submits a flush that
     * takes up to 50 entries. Any Integer is accepted through setBatchSize.
     */
    public int batchSize = 50;
    /**
     * In milliseconds, this is the delay before the first scheduled flush and also the gap between
     * the end of one run and the start of the next, because startAutoFlush uses
     * scheduleWithFixedDelay.
     */
    public int flushInterval = 30000; // 30 seconds

    // State management
    public volatile boolean isUploading = false;

    // Base key per ad session
    public final ConcurrentHashMap<String, String> keyCache = new ConcurrentHashMap<>();

    /**
     * When the caller is on the UI thread, dispatch is handed to TaskExecutor so the work,
     * including any synchronous flush, runs off that thread. Otherwise it runs on the calling
     * thread. The flowExecution and context arguments are not read.
     */
    @Override
    public final void execute(final String method, final Object data, ApiParams flowExecution, ComponentContext context, boolean isUiThread, final ApiResultCallback callback) {
        if (isUiThread) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    dispatchMethod(method, data, callback);
                }
            }, "LoggingApiProvider-execute");
        } else {
            dispatchMethod(method, data, callback);
        }

    }

    /**
     * Picks the handler by exact method string. A null method makes the switch throw
     * NullPointerException, which the outer catch turns into a null result. Unknown names also
     * report null, while every handler reports true or false itself.
     */
    public final void dispatchMethod(String method, Object data, ApiResultCallback callback) {

        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider execute: " + method);

            switch (method) {
                case "collect":
                    sendTrackEvent(data, callback);
                    break;

                case "collectBatch":
                    collectBatch(data, callback);
                    break;

                // Runs flushLogs on the dispatching thread. Because flushLogs catches its own
                // exceptions and the HTTP request runs later on uploadExecutor, true here means
                // only that entries were handed off or there was nothing to send.
                case "flush":
                    try {
                        flushLogs();
                        // Send success reply
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    } catch (Exception e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "LoggingApiProvider flush failed", e);
                        // Send failure reply
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                    break;

                case "setUploadUrl":
                    setUploadUrl(data, callback);
                    break;

                case "setBatchSize":
                    setBatchSize(data, callback);
                    break;

                case "setFlushInterval":
                    setFlushInterval(data, callback);
                    break;

                case "enableAutoFlush":
                    enableAutoFlush(data, callback);
                    break;

                default:
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Unknown method: " + method);
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    break;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessages.concat("LoggingApiProvider execute failed: ", method), e);
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    // Method implementations
    public final void collectBatch(Object data, ApiResultCallback callback) {
        // Expects a JSONArray of objects with adSessionId, eventName and an optional eventData.
        // Entries missing either name are skipped, so true only means the array was walked. An
        // element that is not an object makes getJSONObject throw, which reports false but leaves
        // earlier entries already queued.
        try {
            if (data instanceof org.json.JSONArray) {
                org.json.JSONArray dataList = (org.json.JSONArray) data;
                for (int i = 0; i < dataList.length(); i++) {
                    org.json.JSONObject logData = dataList.getJSONObject(i);
                    String adSessionId = logData.optString("adSessionId");
                    String eventName = logData.optString("eventName");
                    Object eventData = logData.opt("eventData");

                    // optString gives an empty string for a missing key, so the emptiness checks
                    // are what reject absent fields.
                    if (adSessionId != null && !adSessionId.isEmpty() && eventName != null && !eventName.isEmpty()) {
                        collectLog(adSessionId, eventName, eventData);
                    }
                }

                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Invalid batch log data format");
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "LoggingApiProvider collectBatch failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Accepts any String without parsing it, so a malformed value only shows up later as a logged
     * exception from new URL in uploadLogs. Each upload task reads the field when it runs, so a
     * change also affects batches queued on uploadExecutor that have not started.
     */
    public final void setUploadUrl(Object data, ApiResultCallback callback) {
        try {
            if (data instanceof String) {
                uploadUrl = (String) data;
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Upload URL set to: " + uploadUrl);
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Invalid upload URL format");
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "LoggingApiProvider setUploadUrl failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Takes effect at the next collectLog size check and the next flushLogs loop. With zero or a
     * negative value, every collected entry submits a flush, yet the loop in flushLogs takes
     * nothing, because processedCount < batchSize is false from the start.
     */
    public final void setBatchSize(Object data, ApiResultCallback callback) {
        try {
            if (data instanceof Integer) {
                batchSize = (Integer) data;
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Batch size set to: " + batchSize);
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Invalid batch size format");
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "LoggingApiProvider setBatchSize failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Stores the value and then rebuilds the periodic task so the new delay applies. When auto
     * flush is disabled, the scheduler is still replaced but nothing is scheduled. A value of zero
     * or less makes scheduleWithFixedDelay throw IllegalArgumentException, which startAutoFlush
     * logs, and the callback still receives true.
     */
    public final void setFlushInterval(Object data, ApiResultCallback callback) {
        try {
            if (data instanceof Integer) {
                flushInterval = (Integer) data;

                // Restart auto flush task
                restartAutoFlushTask();

                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Flush interval set to: " + flushInterval + "ms");
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Invalid flush interval format");
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "LoggingApiProvider setFlushInterval failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Passing true shuts the current scheduler down before scheduling on a fresh one, so calling
     * it twice leaves a single periodic task rather than two. Passing false only shuts the
     * scheduler down.
     */
    public final void enableAutoFlush(Object data, ApiResultCallback callback) {
        try {
            if (data instanceof Boolean) {
                autoFlushEnabled = (Boolean) data;

                if (autoFlushEnabled) {
                    restartAutoFlushTask();
                } else {
                    stopAutoFlush();
                }

                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Auto flush " + (autoFlushEnabled ? "enabled" : "disabled"));
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Invalid auto flush parameter format");
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "LoggingApiProvider enableAutoFlush failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    // Start auto flush task
    public final void startAutoFlush() {
        // Does nothing once the scheduler is shut down, so after stopAutoFlush it has no effect
        // until restartAutoFlushTask installs a new executor. Each successful call adds another
        // periodic task to the same scheduler. Any Throwable is caught, so a rejected schedule or
        // an invalid interval is only logged.
        if (autoFlushEnabled && !autoFlushScheduler.isShutdown()) {
            try {
                autoFlushScheduler.scheduleWithFixedDelay(
                        this::flushLogs,
                        flushInterval,
                        flushInterval,
                        TimeUnit.MILLISECONDS
                );
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Auto flush task started with interval: " + flushInterval + "ms");
            } catch (Throwable e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "LoggingApiProvider Failed to start auto flush task", e);
            }
        }
    }

    // Stop auto flush task
    public final void stopAutoFlush() {
        // shutdown lets a flush that is already running finish. ScheduledThreadPoolExecutor by
        // default drops pending periodic runs on shutdown, and a shut-down executor cannot be
        // restarted, which is why restartAutoFlushTask builds a new one.
        try {
            if (!autoFlushScheduler.isShutdown()) {
                autoFlushScheduler.shutdown();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Auto flush task stopped");
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "LoggingApiProvider Failed to stop auto flush task", e);
        }
    }

    /**
     * The timestamp records collection time, not upload time. The queue is unbounded, so offer
     * always succeeds. The size check runs after the offer, and the flush goes to uploadExecutor.
     * When several collections cross the threshold together, the extra flushes return at once
     * while isUploading is set.
     */
    public final void collectLog(String adSessionId, String eventName, Object eventData) {
        try {
            // Generate unique key
            String uniqueKey = generateUniqueKey(adSessionId);

            // Create log entry
            LogEntry logEntry = new LogEntry();
            logEntry.uniqueKey = uniqueKey;
            logEntry.adSessionId = adSessionId;
            logEntry.eventName = eventName;
            logEntry.eventData = eventData;
            logEntry.timestamp = System.currentTimeMillis();

            // Add to queue
            logQueue.offer(logEntry);

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Log collected: " + uniqueKey + " - " + eventName);

            // Check if we should flush immediately based on batch size
            if (logQueue.size() >= batchSize) {
                uploadExecutor.execute(this::flushLogs);
            }

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "LoggingApiProvider collectLog failed", e);
        }
    }

    /**
     * Builds a key of the form base_millis_suffix. The base is a UUID cached per adSessionId, and
     * the suffix is the first 8 characters of a fresh UUID. putIfAbsent makes two threads racing
     * on the first use of a session agree on the same base. If anything throws, an empty string is
     * returned and collectLog still queues the entry with it.
     */
    public final String generateUniqueKey(String adSessionId) {
        try {
            // Use cache or generate new key
            String baseKey = keyCache.get(adSessionId);
            if (baseKey == null) {
                baseKey = java.util.UUID.randomUUID().toString();
                String existing = keyCache.putIfAbsent(adSessionId, baseKey);
                if (existing != null) {
                    baseKey = existing;
                }
            }

            // Combine timestamp and random number to ensure uniqueness
            return baseKey + "_" + System.currentTimeMillis() + "_" + java.util.UUID.randomUUID().toString().substring(0, 8);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [LoggingApiProvider] generateUniqueKey failed: " + e);
        }
        return "";
    }

    /**
     * The order matters. It stops first so the old periodic task is dropped, replaces the executor
     * under the static lock, then schedules on the new one. Since the stop has just run, the
     * isShutdown check normally succeeds.
     */
    public final void restartAutoFlushTask() {
        try {

            stopAutoFlush();

            // Recreate the scheduler if it has been shut down
            synchronized (lock) {
                if (autoFlushScheduler.isShutdown()) {
                    autoFlushScheduler = Executors.newScheduledThreadPool(1);
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Created new ScheduledExecutor");
                }
            }

            startAutoFlush();

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [OMSDKApiProvider] restartAutoFlushTask failed: " + e);
        }
    }

    /**
     * Static, so a single monitor covers scheduler replacement across every instance. flushLogs
     * synchronizes on this instead.
     */
    public static final Object lock = new Object();

    /**
     * Setting isUploading inside synchronized(this) lets only one flush drain the queue at a time.
     * A concurrent call returns at once instead of waiting. At most batchSize entries are taken
     * per call. For example, with 120 queued and batchSize 50, one call sends 50 and leaves 70 for
     * later triggers.
     */
    public final void flushLogs() {
        synchronized (this) {
            if (isUploading || logQueue.isEmpty()) {
                return;
            }

            isUploading = true;
        }

        try {
            org.json.JSONArray logsArray = new org.json.JSONArray();
            int processedCount = 0;

            // Collect logs from queue
            while (!logQueue.isEmpty() && processedCount < batchSize) {
                // poll returns null if the queue emptied after the isEmpty check. Such iterations
                // add nothing and do not count toward processedCount.
                LogEntry entry = logQueue.poll();
                if (entry != null) {
                    org.json.JSONObject logJson = new org.json.JSONObject();
                    logJson.put("uniqueKey", entry.uniqueKey);
                    logJson.put("adSessionId", entry.adSessionId);
                    logJson.put("eventName", entry.eventName);
                    // eventData is embedded as it arrived in the batch JSON, so a nested object or
                    // array stays nested. When it was absent, opt gave null, and org.json's put
                    // with a null value leaves the key out.
                    logJson.put("eventData", entry.eventData);
                    logJson.put("timestamp", entry.timestamp);

                    logsArray.put(logJson);
                    processedCount++;
                }
            }

            if (logsArray.length() > 0) {
                uploadLogs(logsArray);
            }

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "LoggingApiProvider flushLogs failed", e);
        } finally {
            // This is cleared once the batch has been handed to uploadExecutor, not when the POST
            // finishes, so the next flush can start while an earlier upload is still in flight.
            isUploading = false;
        }
    }

    /**
     * Each upload runs on the cached pool, which adds threads as needed for concurrent uploads.
     * The entries were already removed from the queue, so an exception or a non-2xx response is
     * only logged and the batch is not queued again. Connect and read each time out after 10
     * seconds.
     */
    public final void uploadLogs(org.json.JSONArray logsArray) {
        uploadExecutor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(uploadUrl);
                connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setDoOutput(true);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);

                // Send data
                String jsonData = logsArray.toString();
                // The whole array is written as one UTF-8 body, and getResponseCode then sends the
                // request and blocks until the server answers or the read timeout expires.
                connection.getOutputStream().write(jsonData.getBytes("UTF-8"));

                int responseCode = connection.getResponseCode();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Logs uploaded: " + logsArray.length() + " logs, response: " + responseCode);

                if (responseCode >= 200 && responseCode < 300) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Log upload successful");
                } else {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Log upload failed with response code: " + responseCode);
                }

            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "LoggingApiProvider uploadLogs failed", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * The private constructor still lets the enclosing class create instances, so entries come
     * only from collectLog and are read once by flushLogs.
     */
    public static class LogEntry {
        public String uniqueKey;
        public String adSessionId;
        public String eventName;
        public Object eventData;
        public long timestamp;

        private LogEntry() {}
    }

    /**
     * Static and independent of the queue. The data must be a TrackEventData, since any other type
     * throws ClassCastException and reports false. String fields are added only when non-empty and
     * numeric fields only when they differ from their unset marker. trackData.params and then
     * trackData.extraParams are merged in last.
     */
    public static void sendTrackEvent(Object data, ApiResultCallback callback) {
        try {
            TrackEventData trackData = (TrackEventData) data;
            if (trackData == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "LoggingApiProvider Invalid track data, data is null");
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }

            JSONObject extParams = new JSONObject();
            if (!TextUtils.isEmpty(trackData.extraInfo)) {
                extParams.put("cache_id", trackData.extraInfo);
            }
            if (!TextUtils.isEmpty(trackData.sourceName)) {
                extParams.put("ad_from", trackData.sourceName);
            }
            if (!TextUtils.isEmpty(trackData.mediation)) {
                extParams.put("mediation", trackData.mediation);
            }
            if (!TextUtils.isEmpty(trackData.templateStyleId)) {
                extParams.put("template_style_id", trackData.templateStyleId);
            }
            if (!TextUtils.isEmpty(trackData.requestId)) {
                extParams.put("request_id", trackData.requestId);
            }
            // ad_child_type, event_ratio, is_mraid, polling, the recovery fields and flow_v are
            // always written. is_mraid is sent as a string rather than a number.
            extParams.put("ad_child_type", trackData.adTypeCode);
            if (!TextUtils.isEmpty(trackData.adGroupId)) {
                extParams.put("ad_group_id", trackData.adGroupId);
            }
            extParams.put("event_ratio", AppSettingHolder.instance.response.trackSampleRate);
            extParams.put("is_mraid", String.valueOf(trackData.mraidType));
            if (!TextUtils.isEmpty(AppSettingHolder.instance.response.appsettingTestIds)) {
                extParams.put("appsetting_test_ids", AppSettingHolder.instance.response.appsettingTestIds);
            }
            if (!TextUtils.isEmpty(trackData.adTypeTestIds)) {
                extParams.put("adtypesetting_test_ids", trackData.adTypeTestIds);
            }
            if (!TextUtils.isEmpty(trackData.adTypeSetting)) {
                extParams.put("unitsetting_test_ids", trackData.adTypeSetting);
            }
            if (MetaDataHolder.manager != null) {
                extParams.put("network_type", MetaDataHolder.manager.getConnectionType());
            }
            if (!TextUtils.isEmpty(trackData.dsp)) {
                extParams.put("dsp", trackData.dsp);
            }
            if (!TextUtils.isEmpty(trackData.crid)) {
                extParams.put("crid", trackData.crid);
            }
            if (!TextUtils.isEmpty(trackData.adDomain)) {
                extParams.put("adomain", trackData.adDomain);
            }
            if (!TextUtils.isEmpty(trackData.adTemplateId)) {
                extParams.put("plat_template_id", trackData.adTemplateId);
            }
            if (!TextUtils.isEmpty(trackData.endcard1Id)) {
                extParams.put("endcard_template_id", trackData.endcard1Id);
            }
            // -1 marks campaignType and hbFlag as unset, while accessoryType and
            // buttonAnimationType use 0 for the same purpose.
            if (trackData.campaignType != -1) {
                extParams.put("campaign_type", trackData.campaignType);
            }

            if (!TextUtils.isEmpty(trackData.adUnitId)) {
                extParams.put("unit_id", trackData.adUnitId);
            }
            if (trackData.accessoryType != 0) {
                extParams.put("accessory_id", trackData.accessoryType);
            }
            if (trackData.buttonAnimationType != 0) {
                extParams.put("cta_button_animation", trackData.buttonAnimationType);
            }
            if (!TextUtils.isEmpty(trackData.endcard2Id)) {
                extParams.put("endcard_template_id2", trackData.endcard2Id);
            }
            if (trackData.hbFlag != -1) {
                extParams.put("is_hb", trackData.hbFlag);
            }
            if (!TextUtils.isEmpty(trackData.renderSize)) {
                extParams.put("size", trackData.renderSize);
            }

            extParams.put("polling", trackData.autoLoadFlag);
            extParams.put("recovered_from_database", trackData.recoveredFromDatabase);
            extParams.put("recovery_scene", trackData.recoveryScene);
            extParams.put("flow_v", AppSettingHolder.instance.response.adFlowVersion);
            JsonUtils.putAll(extParams, trackData.params);
            // Memory and GDPR values are written into the caller's trackData.extraParams before
            // the merge, so they reach the event only when MetaDataHolder.manager is set. A failed
            // memory read leaves 0, and a missing settings response gives -1 for the GDPR flag.
            if (MetaDataHolder.manager != null) {
                Context context = MetaDataHolder.manager.context;
                // Available device memory, 0 when it cannot be read
                long mem = 0L;
                try {
                    // "activity" is the value of Context.ACTIVITY_SERVICE.
                    ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo);
                    mem = memoryInfo.availMem;
                } catch (Exception ignored) {
                }
                trackData.extraParams.put("available_memory", mem);
                trackData.extraParams.put("is_gdpr_area", AppSettingHolder.instance.response != null ? AppSettingHolder.instance.response.gdprArea : -1);
            }
            JsonUtils.putAll(extParams, trackData.extraParams);
            // The event name comes from placement and the session id from sessionId. The event is
            // always sent with priority 1 and the application event type.
            String message = trackData.placement;
            String rid = trackData.sessionId;
            int currentProcessState = CommonUtils.ZERO;
            TrackEvent trackEvent = new TrackEvent();

            trackEvent.eventId = UUID.randomUUID().toString();
              trackEvent.eventData = extParams;
              trackEvent.eventName = message;
              trackEvent.eventPriority = 1;
              trackEvent.eventType = TrackEventType.TRACK_EVENT_TYPE_APPLICATION;
              trackEvent.sessionId = rid;
              trackEvent.hbFlag = trackData.hbFlag;
              trackEvent.eventStorageTime = System.currentTimeMillis();

            // The callback receives true once the event is handed to TrackManager, not when it is
            // delivered.
            TrackManager.getInstance().postEvent(trackEvent);
            if (callback != null) {
                callback.onResult(true);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "LoggingApiProvider collect failed", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }


}
