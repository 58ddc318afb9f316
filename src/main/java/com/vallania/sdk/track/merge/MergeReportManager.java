/*
 * Batches tracked events into merged uploads and reports events one by one when they are urgent.
 * handleEvent sends priority-2 or whitelisted events to an immediate-report task and all other
 * events to an enqueue task. Both kinds of task run on one background executor. executeBatchReport
 * trims the store, reads a batch of pending rows, marks them status 1 and passes them to
 * sendBatch. sendBatch turns each event into JSON and posts the array through sendRequest. Events
 * that cannot be encoded or sent go to onSendFailure. startMergeReport must be called to queue the
 * reset task and schedule the first delayed flush.
 */
package com.vallania.sdk.track.merge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.CommonParameter;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.util.DatabaseUtil;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.base.network.OkHttpDirectRequester;
import com.vallania.sdk.base.network.NetworkClient;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.api.TrackRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MergeReportManager {

    /**
     * Runs tasks one at a time in the order they were submitted, so the enqueue, failure and reset
     * tasks never run their database work at the same time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Context appContext;
    public final MergeTrackDao dao;

    /**
     * 上次合并上报的开机时间
     */
    public volatile long lastReportTime = 0L;

    /**
     * Set by the first startMergeReport call, so later calls on this instance neither queue a
     * second reset nor post a second delayed flush.
     */
    public final AtomicBoolean mergeScheduled = new AtomicBoolean(false);

    /**
     * Posts flushTask on the main thread after the start-up delay that startMergeReport works out.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final InitDelayTask flushTask = new InitDelayTask(this);

    /**
     * Reads the context from SdkContextHolder, so the holder must already have a context when the
     * manager is built. The boot-time clock starts at construction, before any batch has been
     * sent.
     */
    public MergeReportManager() {
        this.appContext = SdkContextHolder.getInstance().getContext();
        this.dao = new MergeTrackDao(appContext);
        lastReportTime = SystemClock.elapsedRealtime();
    }

    /**
     * 组装单条合并上报数据
     */
    public static JSONObject composeMergeData(TrackEvent trackEvent, int site) {
        // sendBatch treats this null as an event that cannot be encoded.
        if (trackEvent == null) return null;

        try {
            JSONObject fullJson = new JSONObject();
            fullJson.put("event_name", trackEvent.eventName);
            fullJson.put("session_id", trackEvent.sessionId);
            fullJson.put("event_id", trackEvent.eventId);
            fullJson.put("create_time", trackEvent.eventStorageTime);
            // track_time is the wall-clock time when the JSON is built, while create_time is the
            // time stored with the event.
            fullJson.put("track_time", System.currentTimeMillis());
            fullJson.put("polling", 0);

            if (trackEvent.eventType != null) {
                fullJson.put("retry", trackEvent.eventType.ordinal());
            }

            // A negative site leaves merge_site out of the JSON.
            if (site >= 0) {
                fullJson.put("merge_site", site);
            }

            // Custom fields are copied after the fixed ones, and put replaces existing keys, so a
            // custom key such as "event_name" overrides the fixed value. Empty keys, and values
            // that DatabaseUtil.isValid rejects, are skipped.
            JSONObject custom = trackEvent.eventData;
            if (custom != null) {
                for (Iterator<String> it = custom.keys(); it.hasNext(); ) {
                    String k = it.next();
                    Object v = custom.get(k);
                    if (!TextUtils.isEmpty(k) && DatabaseUtil.isValid(v)) {
                        fullJson.put(k, v);
                    }
                }
            }
            return fullJson;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "MergeReportManager composeMergeData failed",
                    e);
            return null;
        }
    }

    /**
     * Caps the store when the pending count (status 0 or 3) goes over mergeDbMax. It then deletes
     * enough rows to reach mergeDbMax minus deleteDbMax. Each setting falls back to its default
     * when it is not positive or cannot be read.
     */
    public void checkDbLimit() {
        try {
            int total = dao.countPending();

            int mergeMax;
            int deleteMax;
            try {
                int value = AppSettingHolder.instance.response.mergeDbMax;
                mergeMax = value > 0 ? value : 5000;
            } catch (Throwable t) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                        "MergeReportConfig getMergeDbMax failed",
                        t);
                mergeMax = 5000;
            }
            try {
                int value = AppSettingHolder.instance.response.deleteDbMax;
                deleteMax = value > 0 ? value : 200;
            } catch (Throwable t) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                        "MergeReportConfig getDeleteDbMax failed",
                        t);
                deleteMax = 200;
            }

            int deleteCount = 0;
            // Example with the defaults: 5300 pending rows gives left = 5000 - 200 = 4800 and
            // deleteCount = 500. With 4900 rows nothing is deleted.
            if (total > mergeMax) {
                int left = mergeMax - deleteMax;
                // When deleteMax is larger than mergeMax, left is 0 and deleteCount equals the
                // whole pending count.
                if (left < 0) {
                    left = 0;
                }
                deleteCount = total - left;
                if (deleteCount <= 0) {
                    deleteCount = 0;
                }
            }
            if (deleteCount > 0) {
                dao.deleteOldest(deleteCount);
            }
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "MergeReportManager checkDbLimit failed",
                    t);
        }
    }

    /**
     * Trims first, so the batch is read from a store that is within the limit. It then reads at
     * most MergeReportConfig.getMergeMax() pending rows, highest priority first. Errors are only
     * logged.
     */
    public void executeBatchReport(int site) {
        try {
            checkDbLimit();

            int batchSize = MergeReportConfig.getMergeMax();
            ArrayList<TrackEvent> pendingList = dao.queryPending(batchSize);
            if (pendingList.isEmpty()) return;

            // Setting the rows to status 1 before sending keeps later queryPending calls, which
            // only select status 0 or 3, from picking up the same rows again.
            dao.markSent(pendingList);

            lastReportTime = SystemClock.elapsedRealtime();

            sendBatch(site, pendingList, true);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "MergeReportManager executeBatchReportInternal failed",
                    t);
        }
    }

    /**
     * Sends only the events that encode to non-empty JSON, and sends them to eventUrl + "/event"
     * as the "data" body field. Null entries are dropped without being reported. Any exception
     * sends the whole list to onSendFailure.
     */
    public void sendBatch(int site, ArrayList<TrackEvent> list, boolean removeAfterSuccess) {
        try {
            if (list.isEmpty()) return;

            String url = AppSettingHolder.instance.response.eventUrl + "/event";
            CommonParameter parameter = new CommonParameter(url, 0);

            JSONArray jsonArray = new JSONArray();
            ArrayList<TrackEvent> appendedEvents = new ArrayList<>(list.size());
            ArrayList<TrackEvent> invalidEvents = new ArrayList<>();
            for (int i = 0, size = list.size(); i < size; i++) {
                TrackEvent event = list.get(i);
                JSONObject json = composeMergeData(event, site);
                if (json == null || json.length() <= 0) {
                    if (event != null) {
                        invalidEvents.add(event);
                    }
                    continue;
                }
                jsonArray.put(json);
                appendedEvents.add(event);
            }

            // When no event could be encoded, the whole input list is reported as failed and no
            // request is made.
            if (jsonArray.length() == 0) {
                onSendFailure(list);
                return;
            }

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "MergeReportManager send merge track data :" + jsonArray);
            parameter.addBody("data", jsonArray);
            // Events that could not be encoded fail on their own, while the encoded ones are still
            // sent.
            if (!invalidEvents.isEmpty()) {
                onSendFailure(invalidEvents);
            }
            sendRequest(parameter, appendedEvents, removeAfterSuccess);
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "MergeReportManager sendBatch failed",
                    t);
            onSendFailure(list);
        }
    }

    /**
     * Only the events in the sent array are passed to the listeners. When sending or queueing
     * throws, the same events go to onSendFailure.
     */
    public void sendRequest(CommonParameter parameter, ArrayList<TrackEvent> success, boolean removeAfterSuccess) {
        final AppSettingManager settingApi = AppSettingHolder.instance;
        // With the setting flag on, the request is posted directly through OkHttp using the
        // configured trackTimeout. Otherwise a TrackRequest is added to the shared networking
        // queue.
        if (settingApi.isSettingFlagOn()) {
            try {
                OkHttpDirectRequester.sendPost(
                        parameter.getFullUrl(),
                        parameter.getStringBody(),
                        NetworkClient.create(settingApi.response.trackTimeout),
                        "MergeReport",
                        new MergeSendListener(this, success, removeAfterSuccess));
            } catch (Throwable throwable) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                        "MergeReportManager sendRequest okhttp failed", throwable);
                onSendFailure(success);
            }
            return;
        }
        try {
            TrackRequest request = new TrackRequest(appContext, parameter, new MergeResponseListener(this, success, removeAfterSuccess));
            Networking.getOtherRequestQueue().add(request);
        } catch (Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "MergeReportManager sendRequest volley failed", throwable);
            onSendFailure(success);
        }
    }

    /**
     * A null event throws inside the outer try and is only logged. An executor that refuses the
     * task is logged the same way, and the event is then not handled.
     */
    public void handleEvent(TrackEvent event) {
        try {
            if (event.eventPriority == 2 || MergeReportConfig.isWhitelistEvent(event.eventName)) {
                try {
                    executor.execute(new ReportImmediatelyTask(this, event));
                } catch (Throwable throwable) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                            "MergeReportManager reportImmediately failed",
                            throwable);
                }
            } else {
                try {
                    executor.execute(new EnqueueMergeTask(this, event));
                } catch (Throwable throwable) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                            "MergeReportManager enqueueMerge failed",
                            throwable);
                }
            }
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "MergeReportManager handleEvent failed",
                    t);
        }
    }

    /**
     * Moves failure handling onto the single executor, so it runs in order with the other database
     * tasks, whichever thread called it.
     */
    public void onSendFailure(ArrayList<TrackEvent> fails) {
        try {
            executor.execute(new SendFailureTask(this, fails));
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "MergeReportManager onSendFailure failed",
                    t);
        }
    }

    /**
     * Only the first call has any effect. It queues ResetEventsTask and then posts flushTask on
     * the main looper after mergeInitDelaySec seconds, or after 20 seconds when the value is not
     * positive or cannot be read.
     */
    public void startMergeReport() {
        try {
            if (mergeScheduled.compareAndSet(false, true)) {
                executor.execute(new ResetEventsTask(this));
                int delaySec;
                try {
                    int v = AppSettingHolder.instance.response.mergeInitDelaySec;
                    delaySec = v > 0 ? v : 20;
                } catch (Throwable t) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                            "MergeReportConfig getMergeInitDelaySec failed",
                            t);
                    delaySec = 20;
                }
                // For example, a setting of 30 gives 30000 ms. Multiplying by a long literal keeps
                // large second counts from overflowing int.
                long delayMs = delaySec * 1000L;
                mainHandler.postDelayed(flushTask, delayMs);
            }
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "MergeReportManager startMergeReport failed",
                    t);
        }
    }
}
