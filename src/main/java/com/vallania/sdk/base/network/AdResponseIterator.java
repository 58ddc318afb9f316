/*
 * Holds the ads parsed from one ad reply as an iterator, together with the reply's x-next-url
 * value. The JSON constructor stamps each ad_responses entry with an id, creation time, ort and ad
 * format before turning it into an AdResponse, skips entries that fail, and stops at a clear
 * entry. Both constructors refuse to build an empty iterator and throw HttpStatusException
 * instead, so any instance holds at least one element when created.
 */
package com.vallania.sdk.base.network;

import android.text.TextUtils;

import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdResponseIterator implements Iterator {
    public final Iterator iterator;
    public String nextUrl;

    public AdResponseIterator(String nextUrl, List responses) throws HttpStatusException {
        this.nextUrl = nextUrl;
        iterator = responses.iterator();
        if (!iterator.hasNext()) {
            throw new HttpStatusException();
        }
    }

    public AdResponseIterator(JSONObject json,
                              AdType adConfig,
                              String loadSessionId) throws HttpStatusException, JSONException {
        // optString yields an empty string when x-next-url is absent.
        nextUrl = json.optString("x-next-url");
        int black = json.optInt("black");
        int ort = json.optInt("ort");
        JSONArray jsonArray = json.getJSONArray("ad_responses");
        final List<AdResponse> responseList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                JSONObject adJsonObject = jsonArray.getJSONObject(i);
                final AdResponse response = parseAdResponse(adJsonObject, adConfig.value, ort, loadSessionId);
                if (response != null) {
                    // A clear entry ends parsing: entries gathered before it are kept, later ones
                    // are never read, and the next URL is emptied.
                    if ("clear".equals(response.getAdType())) {
                        //移除所有item后不需要继续添加
                        nextUrl = "";
                        break;
                    }
                    responseList.add(response);
                }
            } catch (JSONException e) {
                VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, "JSONException ex = " + e);
            } catch (HttpStatusException e) {
                VallaniaLog.log(VallaniaLog.SdkLogEvent.CUSTOM, "SDKNetworkError ex = " + e);
                // Only error code 1 aborts the whole reply; any other HttpStatusException, like a
                // JSONException, drops just that one entry.
                if (e.errorCode == 1) {
                    throw e;
                }
            } catch (Exception ignore) {
            }
        }
        iterator = responseList.iterator();
        if (!iterator.hasNext()) {
            throw new HttpStatusException();
        }
    }

    /**
     * Writes into the caller's JSON object rather than a copy; an empty or missing adRequestId
     * becomes a random UUID so each ad still gets an id.
     */
    public static AdResponse parseAdResponse(JSONObject adJsonObject, int format, int ort, String loadSessionId)
            throws JSONException, HttpStatusException {
        // get request id
        String adResponseId = adJsonObject.optString("adRequestId");
        if (TextUtils.isEmpty(adResponseId)) {
            adResponseId = UUID.randomUUID().toString();
        }
        adJsonObject.put("id", adResponseId);
        adJsonObject.put("create_time", System.currentTimeMillis());
        adJsonObject.put("ort", ort);
        adJsonObject.put("ad_format", format);
        final String jsonString = adJsonObject.toString();
        AdResponse response = AdResponse.toAdResponse(jsonString);
        if (response != null) {
            response.setLoadSessionId(loadSessionId);
        }
        return response;
    }

    @Override
    public final boolean hasNext() {
        // Any exception from the backing iterator reads as no more elements.
        try {
            return iterator.hasNext();
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public final Object next() {
        // Returns null instead of throwing once the entries are used up, so callers must check
        // hasNext or test for null.
        try {
            return (AdResponse) iterator.next();
        } catch (Exception ex) {
            return null;
        }
    }
}
