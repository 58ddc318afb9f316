/*
 * Parses inline JSON into a holder with one URL field, without throwing. Null or empty input, or
 * JSON that fails to parse, leaves inlineUrl null, and a missing key gives an empty string.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.common.LogMessages;
import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import org.json.JSONObject;

public final class InlineResponse {
    public String inlineUrl;

    public static InlineResponse parse(String jsonStr) {
        InlineResponse response = new InlineResponse();
        if (TextUtils.isEmpty(jsonStr)) {
            return response;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            response.inlineUrl = jsonObject.optString("inline_url");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [InlineApiResponse] toResponse Failed: ", e));
        }

        return response;
    }
}
