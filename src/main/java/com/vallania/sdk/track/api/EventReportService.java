/*
 * Sends tracking events to the server in batches. Each process call pairs one new event with
 * stored events from the track database, serializes them into a JSON array under the data body
 * field and posts it to the settings' event URL. The request goes through a direct OkHttp POST
 * when the settings flag is on, otherwise through the Volley queue. The matching callback then
 * deletes the batch on success or marks it for retry and saves it on failure.
 */
package com.vallania.sdk.track.api;

import android.content.Context;
import android.text.TextUtils;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.DatabaseProvider;
import com.vallania.sdk.base.common.SharedInstanceHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.CommonParameter;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.common.util.DatabaseUtil;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.base.network.OkHttpDirectRequester;
import com.vallania.sdk.base.network.NetworkClient;
import com.vallania.sdk.base.network.ResponseCallback;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackEventType;
import com.vallania.sdk.track.db.TrackDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventReportService extends BaseReportService {
    /**
     * One worker thread, so tasks submitted here run one at a time in submission order.
     */
    public static final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    /**
     * Reset from settings on every process call; 0 or negative values fall back to 20.
     */
    public int batchSize = 20;

    /**
     * Field initializers run before the constructor body, so context is already set when the
     * TrackDao is created from it.
     */
    public final Context context = SdkContextHolder.getInstance().getContext();

    public final TrackDao database;

    public EventReportService() {
        // Reuses one TrackDao across services through the shared holder, creating it on first use.
        DatabaseProvider provider = SharedInstanceHolder.instance;
        if (provider.trackDao == null) {
            provider.trackDao = new TrackDao(context);
        }
        database = provider.trackDao;
    }

    /**
     * Marks each non-null event with status 3 and the RETRY type before it is written back; null
     * entries are skipped.
     */
    public static void markForRetry(ArrayList<TrackEvent> events) {
        if (!events.isEmpty()) {
            for (TrackEvent event : events) {
                if (event == null) continue;
                event.eventStatus = 3;
                event.eventType = TrackEventType.TRACK_EVENT_TYPE_RETRY;
            }
        }
    }

    public final void process(TrackEvent event) {
        ArrayList<TrackEvent> pendingEvents = new ArrayList<>();
        // Holds the service lock while the stored batch is read and marked, so these database
        // steps of concurrent calls on this service do not interleave; the network send runs
        // outside the lock.
        synchronized (this) {
            pendingEvents.add(event);
            try {
                AppSettingManager appSettingManager = AppSettingHolder.instance;
                batchSize = appSettingManager.response.trackBatchSize;
                if (batchSize <= 0) {
                    batchSize = 20;
                }
                // The new event comes first, then the stored ones; if the query throws, the new
                // event is still sent alone.
                pendingEvents.addAll(database.queryEvents(batchSize));
                if (!pendingEvents.isEmpty()) {
                    database.markEventsAsRetry(pendingEvents);
                }
            } catch (Exception t) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "find data from db failed:", t);
            }
        }

        AppSettingManager appSettingManager = AppSettingHolder.instance;
        String eventUrlBase = appSettingManager.response.eventUrl;
        String url = eventUrlBase + "/event";
        CommonParameter commonParameter = new CommonParameter(url, 0);
        JSONArray dataArray = new JSONArray();
        if (!pendingEvents.isEmpty()) {
            for (int i = 0; i < pendingEvents.size(); i++) {
                TrackEvent busEvent = pendingEvents.get(i);
                JSONObject eventObject = null;
                try {
                    if (busEvent != null) {
                        eventObject = new JSONObject();
                        eventObject.put("event_name", busEvent.eventName);
                        eventObject.put("session_id", busEvent.sessionId);
                        eventObject.put("event_id", busEvent.eventId);
                        // create_time is when the event was stored, track_time is the send moment.
                        eventObject.put("create_time", busEvent.eventStorageTime);
                        eventObject.put("track_time", System.currentTimeMillis());

                        eventObject.put("polling", 0);
                        // The enum ordinal of the event type is sent as the retry value.
                        eventObject.put("retry", busEvent.eventType.ordinal());

                        JSONObject jsonObject = busEvent.eventData;
                        if (jsonObject != null) {
                            // Custom data is copied after the fixed fields, so a key with the same
                            // name replaces them; empty keys and values failing the validity check
                            // are skipped.
                            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                                String next = iterator.next();
                                Object value = jsonObject.get(next);
                                if (!TextUtils.isEmpty(next) && DatabaseUtil.isValid(value)) {
                                    eventObject.put(next, value);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "ReportService compose data failed, ex:", e);
                }
                // A JSONException mid-build keeps the fields already put, so a partial object is
                // still sent; null events add nothing to the payload but stay in pendingEvents for
                // the callbacks.
                if (eventObject != null && eventObject.length() > 0) {
                    dataArray.put(eventObject);
                }
            }
            // With no serializable events no request is made and no callback runs.
            if (dataArray.length() > 0) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "send track data :", dataArray.toString());
                commonParameter.addBody("data", dataArray);

                AppSettingManager settingsMgr = AppSettingHolder.instance;
                if (settingsMgr.isSettingFlagOn()) {
                    try {
                        String fullUrl = commonParameter.getFullUrl();
                        String body = commonParameter.getStringBody();
                        ResponseCallback callback = new EventSendCallback(this, pendingEvents);
                        OkHttpDirectRequester.sendPost(fullUrl, body,
                                NetworkClient.create(settingsMgr.response.trackTimeout),
                                "ReportService", callback);
                    } catch (Throwable e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "ReportService sendEventRequest OkHttp direct failed", e);
                        try {
                            // A throwing sendPost is handled like a failed response: the batch is
                            // marked and saved for retry.
                            markForRetry(pendingEvents);
                            database.saveEvents(pendingEvents);
                        } catch (Throwable error) {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("insertTrackEventSync error :", error));
                        }
                    }
                } else {
                    // Volley path: EventResponseListener handles the outcome.
                    TrackRequest trackRequest = new TrackRequest(context, commonParameter,
                            new EventResponseListener(this, pendingEvents));
                    Networking.getOtherRequestQueue().add(trackRequest);
                }
            }
        }
    }

}
