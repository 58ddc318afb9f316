package net.pubnative.lite.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Pubnative HyBid SDK's ad model (not served by Maven Central): called members only. */
public class Ad {
    private final String creativeId;

    public Ad(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("creativeid", creativeId);
    }
}
