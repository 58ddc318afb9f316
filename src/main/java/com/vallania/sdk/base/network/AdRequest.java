/*
 * Fetches ads for one AdType and turns the JSON reply into an AdResponseIterator, which is passed
 * to the listener unless the request was cancelled. Parsing sorts the reply into outcomes in a
 * fixed order: no response, HTTP 204, a code of 1008, a state of 1, a present ad_responses array,
 * and otherwise a message handed to parseNetworkError. Caching is turned off at construction.
 * Equality rests on cache key, ad type and URL, so requests that share all three compare equal.
 */
package com.vallania.sdk.base.network;

import android.content.Context;

import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.campaign.CampaignInfo;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.CommonParameter;
import com.vallania.sdk.base.network.volley.NetworkResponse;
import com.vallania.sdk.base.network.volley.Response;
import com.vallania.sdk.base.network.volley.Cache;
import com.vallania.sdk.base.network.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

public final class AdRequest extends DravivanRequest {
    public final AdType adConfig;
    public final String cacheKey;
    public final Listener listener;
    public final String loadSessionId;
    /**
     * Memoized hash; 0 means not yet computed, so a result that is itself 0 is recomputed on each
     * call.
     */
    public int hashCache = 0;

    public AdRequest(CommonParameter param, AdType config, String cacheKey,
                     Context context, String loadSessionId,
                     Listener listener) {
        super(context, param, listener);
        this.cacheKey = cacheKey;
        this.listener = listener;
        this.adConfig = config;
        this.loadSessionId = loadSessionId;
        setShouldCache(false);
    }

    @Override
    public final void deliverResponse(Object response) {
        AdResponseIterator responseIterator = (AdResponseIterator) response;
        // A cancelled request drops its result; the listener gets no callback.
        if (!isCanceled()) {
            listener.onSuccessResponse(responseIterator);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AdRequest)) {
            return false;
        }
        AdRequest other = (AdRequest) obj;
        boolean identicalCacheKey;
        int cacheKeyRes;
        // Null is ordered below any string, and only a compareTo result of 0 counts as a match, so
        // two null keys match and a null key never matches a non-null one.
        if (this.cacheKey != null) {
            cacheKeyRes = other.cacheKey == null ? 1 : this.cacheKey.compareTo(other.cacheKey);
        } else {
            cacheKeyRes = other.cacheKey != null ? -1 : 0;
        }
        if (cacheKeyRes == 0) {
            identicalCacheKey = true;
        } else {
            identicalCacheKey = false;
        }
        // The ad type is compared by reference, not by equals.
        boolean identicalConfig = this.adConfig == other.adConfig;
        return identicalCacheKey && identicalConfig && this.getUrl().compareTo(other.getUrl()) == 0;
    }

    @Override
    public final int hashCode() {
        if (hashCache == 0) {
            final int prime = 31;
            int result = 0;
            // Worked example: a null cache key contributes 29, giving 29 after this step, then
            // 29*31 plus the ad type's hash, then that times 31 plus the URL's hash.
            result = prime * result + (cacheKey == null ? 29 : cacheKey.hashCode());
            result = prime * result + adConfig.hashCode();
            result = prime * result + this.getUrl().hashCode();
            hashCache = result;
        }
        return hashCache;
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        if (response == null) {
            HttpStatusException networkError = new HttpStatusException(2, (CampaignInfo) null);
            return Response.error(networkError);
        }
        if (response.statusCode == 204) {
            HttpStatusException networkError = new HttpStatusException(response);
            return Response.error(networkError);
        }
        try {
            final String responseContent = ResponseBodyDecoder.decodeBody(response);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ad response = " + responseContent);

            JSONObject json = new JSONObject(responseContent);
            int error = json.optInt("state", 0);
            int errCode = json.optInt("code", 0);
            // Checked before state, so a reply carrying code 1008 and state 1 yields error 10, not
            // 4; optInt turns missing fields into 0, which matches neither check.
            if (errCode == 1008) {
                HttpStatusException networkError = new HttpStatusException(10, (CampaignInfo) null);
                return Response.error(networkError);
            }
            if (error == 1) {
                HttpStatusException networkError = new HttpStatusException(4, (CampaignInfo) null);
                return Response.error(networkError);
            } else if (json.has("ad_responses")) {
                // AdResponseIterator throws HttpStatusException when no usable entry remains; the
                // catch below returns it unchanged.
                AdResponseIterator adResponses = new AdResponseIterator(json, adConfig, loadSessionId);
                Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
                return Response.success(adResponses, entry);
            } else {
                String msg = json.optString("msg", "");
                HttpStatusException networkError = parseNetworkError(msg);
                return Response.error(networkError);
            }

        } catch (Exception e) {
            if (e instanceof HttpStatusException) {
                return Response.error((HttpStatusException) e);
            }
            // JSON syntax errors and other unexpected failures are wrapped with code 6.
            HttpStatusException networkError = new HttpStatusException(e, 6);
            return Response.error(networkError);
        }
    }
}
