/*
 * Turns a streamed ad answer into an AdResponseData. read builds the whole JSON tree from the
 * JsonReader, then parse copies the envelope fields and converts each entry of the ad array
 * through AdResponseIterator, keeping only the non-null results.
 */
package com.vallania.sdk.base.network;

import android.util.JsonReader;
import android.util.JsonToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Reads an ad answer from a stream (the loader of app setting new_ad_loader=1): the envelope's
 * "code", "state", "request_id", "msg" and "extra_code", and each object of "ad_responses" as an
 * AdResponse. The answer succeeds when it holds ad_responses.
 */
public final class AdResponseParser {

    public static AdResponseData parse(JsonReader reader, int adFormat, String loadSessionId) throws Exception {
        // The cast throws ClassCastException when the stream's top value is not an object; missing
        // envelope keys below come back as 0 or an empty string.
        JSONObject envelope = (JSONObject) read(reader);
        AdResponseData data = new AdResponseData();
        data.code = envelope.optInt("code");
        data.status = envelope.optInt("state");
        data.requestId = envelope.optString("request_id");
        data.message = envelope.optString("msg");
        data.extraCode = envelope.optInt("extra_code");
        JSONArray ads = envelope.optJSONArray("ad_responses");
        // Success only means the array is present, so an empty array still gives success true with
        // no ads.
        data.success = ads != null;
        for (int i = 0; ads != null && i < ads.length(); i++) {
            // The envelope's "ort" is read again for each ad and passed to every one; a null
            // result drops that ad.
            AdResponse ad = AdResponseIterator.parseAdResponse(ads.getJSONObject(i), adFormat,
                    envelope.optInt("ort"), loadSessionId);
            if (ad != null) {
                data.adResponses.add(ad);
            }
        }
        return data;
    }

    static Object read(JsonReader reader) throws IOException, org.json.JSONException {
        JsonToken token = reader.peek();
        switch (token) {
            case BEGIN_OBJECT:
                JSONObject object = new JSONObject();
                reader.beginObject();
                while (reader.hasNext()) {
                    // The recursive call consumes the nested value; a repeated name replaces the
                    // earlier value in the object.
                    object.put(reader.nextName(), read(reader));
                }
                reader.endObject();
                return object;
            case BEGIN_ARRAY:
                JSONArray array = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) {
                    array.put(read(reader));
                }
                reader.endArray();
                return array;
            case NUMBER:
                String number = reader.nextString();
                // Numbers arrive as their literal text: "42" becomes Long 42 and "1.5e3" becomes
                // Double 1500.0, while an integer beyond long range throws NumberFormatException.
                return number.contains(".") || number.contains("e") || number.contains("E")
                        ? (Object) Double.valueOf(number) : (Object) Long.valueOf(number);
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return JSONObject.NULL;
            default:
                return reader.nextString();
        }
    }
}
