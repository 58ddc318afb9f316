/*
 * Holds a hybrid ad template (page URL, data map, resource list and a HybridTemplateConfig) and
 * converts it to and from JSON. Two parsing routes fill the same fields: toHybridTemplate works on
 * a JSONObject, fromReader streams from a JsonReader, and both hand the config section to
 * parseConfig. Both are lenient: integers may arrive as numbers or numeric strings, and config as
 * an object or a string holding JSON. Both turn a parse failure into a null result. toJsonObject
 * writes the fields back under the same keys, with config serialized by configToJson.
 */
package com.vallania.sdk.base.network.bean;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HybridTemplate payload, parsed from a JSON object or a streaming {@link JsonReader}.
 */
public class HybridTemplate {
    /**
     * Used when def_id is absent or unparseable during parsing, and by getDefTemplateId when the
     * stored id is zero or negative.
     */
    public static final int DEFAULT_DEF_TEMPLATE_ID = 1200;
    public static final int DEFAULT_VIDEO_EVENT_BACKFILL_DELAY_MS = 300;

    /**
     * Template id from "def_id".
     */
    public int defId = DEFAULT_DEF_TEMPLATE_ID;

    /**
     * Template HTML page URL.
     */
    public String htmlZipUrl;


    /**
     * Value of "v_z".
     */
    public int vZ;

    /**
     * Raw "data_map" string.
     */
    public String dataMap = "";

    /**
     * Entries of "res_list".
     */
    public List<String> resList = new ArrayList<>();

    /**
     * Template config.
     */
    public HybridTemplateConfig config = new HybridTemplateConfig();



    public static HybridTemplate toHybridTemplate(String obj) {
        // Null or empty text returns null without parsing; malformed JSON is caught below and also
        // returns null.
        if (TextUtils.isEmpty(obj)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(obj);
            return toHybridTemplate(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static HybridTemplate toHybridTemplate(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            HybridTemplate template = new HybridTemplate();
            template.defId = parseJsonInt(json, "def_id", DEFAULT_DEF_TEMPLATE_ID);
            // isNull covers both a missing key and an explicit JSON null; without it an explicit
            // null would come through optString as the text "null", which isValid would accept.
            template.htmlZipUrl = json.isNull("html") ? "" : json.optString("html", "");
            template.vZ = parseJsonInt(json, "v_z", 0);
            template.dataMap = json.optString("data_map", "");
            template.resList = parseStringList(json.optJSONArray("res_list"));
            // opt rather than optJSONObject lets asJsonObject also accept config sent as a string
            // of JSON text.
            template.config = parseConfig(asJsonObject(json.opt("config")));
            return template;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * JSONObject.put with a null value removes the key, so a null htmlZipUrl leaves html out. An
     * empty resList omits res_list, which toHybridTemplate reads back as an empty list.
     */
    public static JSONObject toJsonObject(HybridTemplate obj) {
        if (obj == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("def_id", obj.defId);
            json.put("html", obj.htmlZipUrl);
            json.put("v_z", obj.vZ);
            json.put("data_map", obj.dataMap);
            if (!obj.resList.isEmpty()) {
                json.put("res_list", new JSONArray(obj.resList));
            }
            json.put("config", configToJson(obj.config));
            return json;
        } catch (Exception e) {
            return null;
        }
    }


    public static String toJsonString(HybridTemplate obj) {
        JSONObject json = toJsonObject(obj);
        // A null template or a failed serialization gives an empty string, which
        // toHybridTemplate(String) maps back to null.
        return json == null ? "" : json.toString();
    }

    public int getDefTemplateId() {
        // A def_id stored as 0 or -5 reads as 1200, while 1300 is returned unchanged.
        return defId > 0 ? defId : DEFAULT_DEF_TEMPLATE_ID;
    }


    public boolean isValid() {
        return !TextUtils.isEmpty(htmlZipUrl);
    }

    // Missing keys keep the freshly constructed config's values, except heartbeat_interval which falls back to 1.
    private static HybridTemplateConfig parseConfig(JSONObject json) {
        HybridTemplateConfig config = new HybridTemplateConfig();
        // A missing config, a non-object value and unparseable config text all arrive here as null
        // and give a config with its constructor defaults.
        if (json == null) {
            return config;
        }

        config.heartbeatInterval = parseJsonInt(json,
                "heartbeat_interval", 1);
        // Each remaining key passes the current field value as its default, so a missing or
        // unparseable key leaves the constructor value in place.
        config.heartbeatMissThreshold = parseJsonInt(json,
                "heartbeat_miss_threshold", config.heartbeatMissThreshold);
        config.vProInterval = parseJsonInt(json,
                "v_pro_interval", config.vProInterval);
        config.navBtnEnable = parseJsonInt(json,
                "nav_btn_enable", config.navBtnEnable);
        config.navBtnDelay = parseJsonInt(json,
                "nav_btn_delay", config.navBtnDelay);
        // The fallback applies only to a missing key; a number stored here is returned as its
        // text.
        config.navBtnTxt = json.optString("nav_btn_txt", config.navBtnTxt);
        config.webviewLoadTimeout = parseJsonInt(json,
                "webview_load_timeout", config.webviewLoadTimeout);
        config.videoEventBackfill = parseJsonInt(json,
                "video_event_backfill", config.videoEventBackfill);
        config.videoEventBackfillDelay = parseJsonInt(json,
                "video_event_backfill_delay", config.videoEventBackfillDelay);
        config.seekOmClose = parseJsonInt(json,
                "seek_om_close", config.seekOmClose);
        config.enableNativeVideo = parseJsonInt(json,
                "enable_native_video", config.enableNativeVideo);
        config.enableNativeRewardtime = parseJsonInt(json,
                "enable_native_rewardtime", config.enableNativeRewardtime);
        config.videoAutoplay = parseJsonInt(json,
                "video_autoplay", config.videoAutoplay);
        config.webviewDisplayType = parseJsonInt(json,
                "webview_display_type", config.webviewDisplayType);
        config.hybridFlag = parseJsonInt(json, "hybrid_flag", config.hybridFlag);
        config.rewardFlag = parseJsonInt(json, "reward_flag", config.rewardFlag);
        config.fallbackFlag = parseJsonInt(json, "fallback_flag", config.fallbackFlag);
        return config;
    }

    /**
     * Writes every config key except nav_btn_txt, which is left out when empty; parseConfig then
     * keeps the constructor value for it on the way back.
     */
    private static JSONObject configToJson(HybridTemplateConfig config) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("heartbeat_interval", config.heartbeatInterval);
        json.put("heartbeat_miss_threshold", config.heartbeatMissThreshold);
        json.put("v_pro_interval", config.vProInterval);
        json.put("nav_btn_enable", config.navBtnEnable);
        json.put("nav_btn_delay", config.navBtnDelay);
        if (!TextUtils.isEmpty(config.navBtnTxt)) {
            json.put("nav_btn_txt", config.navBtnTxt);
        }
        json.put("webview_load_timeout", config.webviewLoadTimeout);
        json.put("video_event_backfill", config.videoEventBackfill);
        json.put("video_event_backfill_delay", config.videoEventBackfillDelay);
        json.put("seek_om_close", config.seekOmClose);
        json.put("enable_native_video", config.enableNativeVideo);
        json.put("enable_native_rewardtime", config.enableNativeRewardtime);
        json.put("video_autoplay", config.videoAutoplay);
        json.put("webview_display_type", config.webviewDisplayType);
        json.put("hybrid_flag", config.hybridFlag);
        json.put("reward_flag", config.rewardFlag);
        json.put("fallback_flag", config.fallbackFlag);
        return json;
    }

    /**
     * Normalizes the config value: a JSONObject is used as is, and a string is trimmed and parsed,
     * so text such as {"hybrid_flag":1} yields an object. JSON null, blank or malformed text and
     * any other type give null.
     */
    private static JSONObject asJsonObject(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            try {
                return new JSONObject(text);
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Numbers are truncated by intValue, so 2.9 gives 2 and 30.0 gives 30. Strings are trimmed and
     * parsed, so " 15 " gives 15 but "1.5" gives the default. A present key holding JSON null is
     * neither type and also gives the default.
     */
    private static int parseJsonInt(JSONObject json, String key, int defaultValue) {
        if (!json.has(key)) {
            return defaultValue;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignored) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Entries are read as strings and empty ones dropped, so ["a.png", "", 3] gives ["a.png",
     * "3"]; a null array gives an empty list.
     */
    private static List<String> parseStringList(JSONArray json) {
        List<String> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        for (int i = 0; i < json.length(); i++) {
            String value = json.optString(i, "");
            if (!TextUtils.isEmpty(value)) {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * Consumes exactly one value from the reader. A top-level JSON null is read past and returns
     * null. An IOException from this first peek propagates, while any later exception is caught
     * and returns null, leaving the reader wherever parsing stopped.
     */
    public static HybridTemplate fromReader(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        try {
            HybridTemplate template = new HybridTemplate();
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "def_id":
                        // Fields are filled in stream order, so a repeated key overwrites the
                        // earlier value.
                        template.defId = readInt(reader, DEFAULT_DEF_TEMPLATE_ID);
                        break;
                    case "html":
                        template.htmlZipUrl = readString(reader, "");
                        break;
                    case "v_z":
                        template.vZ = readInt(reader, 0);
                        break;
                    case "data_map":
                        template.dataMap = readString(reader, "");
                        break;
                    case "res_list":
                        template.resList = readStringArray(reader);
                        break;
                    case "config":
                        template.config = parseConfig(readJsonObjectOrString(reader));
                        break;
                    default:
                        // Unknown keys must be skipped so that the next nextName call lands on a
                        // name rather than a value.
                        reader.skipValue();
                        break;
                }
            }
            // Consuming the closing brace leaves the reader just past this template for whatever
            // the caller reads next.
            reader.endObject();
            return template;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Number tokens go through nextInt, which throws for a non-integer such as 2.5; that is not
     * caught here, so fromReader returns null. Numeric strings are parsed without trimming, so
     * "15" gives 15 while " 15 " gives the default. Null, booleans and nested values are consumed
     * and give the default.
     */
    private static int readInt(JsonReader reader, int defaultValue) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NUMBER) {
            return reader.nextInt();
        }
        if (token == JsonToken.STRING) {
            try {
                return Integer.parseInt(reader.nextString());
            } catch (NumberFormatException ignored) {
                return defaultValue;
            }
        }
        if (token == JsonToken.NULL) {
            reader.nextNull();
        } else {
            reader.skipValue();
        }
        return defaultValue;
    }

    /**
     * Returns the text of a string or number token, so 12 becomes "12"; null, booleans, arrays and
     * objects are consumed and give the default.
     */
    private static String readString(JsonReader reader, String defaultValue) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.STRING) {
            String value = reader.nextString();
            return value == null ? defaultValue : value;
        }
        if (token == JsonToken.NUMBER) {
            return reader.nextString();
        }
        if (token == JsonToken.NULL) {
            reader.nextNull();
        } else {
            reader.skipValue();
        }
        return defaultValue;
    }

    /**
     * Accepts three shapes for res_list: JSON null gives an empty list, a string is parsed as
     * array text like parseStringList, and a real array has each item read through readString.
     * Empty entries are dropped, and any other token is skipped, giving an empty list.
     */
    private static List<String> readStringArray(JsonReader reader) throws IOException {
        List<String> list = new ArrayList<>();
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return list;
        }
        if (token == JsonToken.STRING) {
            String text = reader.nextString();
            if (!TextUtils.isEmpty(text)) {
                try {
                    JSONArray json = new JSONArray(text);
                    for (int i = 0; i < json.length(); i++) {
                        String value = json.optString(i, "");
                        if (!TextUtils.isEmpty(value)) {
                            list.add(value);
                        }
                    }
                } catch (Exception ignored) {
                    // Malformed array text fails in the JSONArray constructor before any entry is
                    // added, so the list returned here is empty.
                    return list;
                }
            }
            return list;
        }
        if (token != JsonToken.BEGIN_ARRAY) {
            reader.skipValue();
            return list;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            // Nested arrays or objects inside the array come back from readString as the empty
            // default and are dropped.
            String value = readString(reader, "");
            if (!TextUtils.isEmpty(value)) {
                list.add(value);
            }
        }
        reader.endArray();
        return list;
    }

    /**
     * Streaming counterpart of asJsonObject: an object is rebuilt with readJsonObject, a string
     * goes through asJsonObject, and null or any other token is consumed and gives null.
     */
    private static JSONObject readJsonObjectOrString(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        if (token == JsonToken.STRING) {
            return asJsonObject(reader.nextString());
        }
        if (token != JsonToken.BEGIN_OBJECT) {
            reader.skipValue();
            return null;
        }
        return readJsonObject(reader);
    }

    /**
     * Rebuilds one JSON object from the stream so parseConfig can read it the same way as on the
     * JSONObject route. Errors inside a single member are swallowed per key, while errors from
     * beginObject, nextName or endObject propagate to the caller.
     */
    private static JSONObject readJsonObject(JsonReader reader) throws IOException {
        JSONObject json = new JSONObject();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            JsonToken token = reader.peek();
            try {
                switch (token) {
                    case STRING:
                        json.put(name, reader.nextString());
                        break;
                    case NUMBER:
                        // Numbers are stored as doubles, so 5 becomes 5.0, and parseJsonInt's
                        // intValue turns it back into 5.
                        json.put(name, reader.nextDouble());
                        break;
                    case BOOLEAN:
                        json.put(name, reader.nextBoolean());
                        break;
                    case NULL:
                        reader.nextNull();
                        // Storing JSONObject.NULL keeps the key present, so parseJsonInt finds it
                        // and returns its default, matching the JSONObject route.
                        json.put(name, JSONObject.NULL);
                        break;
                    case BEGIN_OBJECT:
                        json.put(name, readJsonObject(reader));
                        break;
                    // Arrays are skipped and their keys never appear in the result; parseConfig
                    // reads only scalar keys.
                    default:
                        reader.skipValue();
                        break;
                }
            } catch (Exception ignored) {
            }
        }
        reader.endObject();
        return json;
    }

}
