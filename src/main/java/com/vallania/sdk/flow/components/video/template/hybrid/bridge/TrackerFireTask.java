/*
 * Runnable that fires a JSON array of tracking URLs through VideoHybridHost.reportTrackUrl,
 * passing the same trackingData with each URL.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import android.text.TextUtils;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.Locale;

import org.json.JSONArray;

public final class TrackerFireTask implements Runnable {
    public final VideoHybridHost callback;
    public final String urlListJson;
    public final String trackingData;

    public TrackerFireTask(VideoHybridHost bridge, String urlListJson, String trackingData) {
        this.callback = bridge;
        this.urlListJson = urlListJson;
        this.trackingData = trackingData;
    }

    @Override
    public final void run() {
        try {
            if (TextUtils.isEmpty(urlListJson)) return;
            JSONArray urls = new JSONArray(urlListJson);
            for (int i = 0; i < urls.length(); i++) {
                String trackUrl = urls.optString(i);
                // Entries that are empty are skipped. Entries that are not http or https, checked
                // case-insensitively, are logged and skipped rather than reported.
                if (TextUtils.isEmpty(trackUrl)) continue;
                String trackUrlLower = trackUrl.toLowerCase(Locale.US);
                if (!trackUrlLower.startsWith("https://") && !trackUrlLower.startsWith("http://")) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridBridge] fireTracker blocked non-http url: " + trackUrl);
                    continue;
                }
                // An exception from one report, like a parse error, stops the remaining URLs and
                // is only logged.
                callback.reportTrackUrl(trackUrl, trackingData);
            }
        } catch (Throwable trackerErr) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("[HybridBridge] fireTracker failed: ", trackerErr));
        }
    }
}
