/*
 * Holds a size and a capacity for each of five named groups (core, io, tracker, priority tracker
 * and component), plus two multipliers and a dynamic switch, and converts them to and from a flat
 * JSON object. The constructor sets the defaults, and fromJson starts from them and overrides each
 * key it finds. toJsonString writes every field under the same key, so its output parses back
 * unchanged.
 */
package com.vallania.sdk.base.common.setting.model.config;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import org.json.JSONObject;

public final class ThreadPoolConfig {
    public boolean dynamic;
    public int coreMultiplier;
    public int ioMultiplier;
    public int coreSize;
    public int ioSize;
    public int trackerSize;
    public int priorityTrackerSize;
    public int coreCapacity;
    public int trackerCapacity;
    public int priorityTrackerCapacity;
    public int ioCapacity;
    public int componentSize;
    public int componentCapacity;

    /**
     * These literals are repeated as the optBoolean and optInt fallbacks in fromJson. A changed
     * default must be edited in both places, or "{}" and an empty string would yield different
     * configs.
     */
    public ThreadPoolConfig() {
        dynamic = true;
        coreMultiplier = 2;
        ioMultiplier = 1;
        coreSize = 24;
        ioSize = 8;
        trackerSize = 8;
        priorityTrackerSize = 8;
        coreCapacity = 256;
        trackerCapacity = 128;
        priorityTrackerCapacity = 128;
        ioCapacity = 512;
        componentSize = 10;
        componentCapacity = 256;
    }

    /**
     * Empty or null input returns the constructor defaults. Text that is not a JSON object is
     * logged and also returns them, because only the JSONObject constructor can throw here, and it
     * runs before any field is set.
     */
    public static ThreadPoolConfig fromJson(String json) {
        ThreadPoolConfig backport = new ThreadPoolConfig();
        if (TextUtils.isEmpty(json)) {
            return backport;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Each key is read independently. For {"coreSize":16,"dynamic":false}, the result has
            // coreSize 16 and dynamic false, with the other eleven fields at their defaults. A
            // value that cannot be read as a number, such as "abc", falls back to its default.
            backport.dynamic = jsonObject.optBoolean("dynamic", true);
            backport.coreMultiplier = jsonObject.optInt("coreMultiplier", 2);
            backport.ioMultiplier = jsonObject.optInt("ioMultiplier", 1);
            backport.coreSize = jsonObject.optInt("coreSize", 24);
            backport.ioSize = jsonObject.optInt("ioSize", 8);
            backport.trackerSize = jsonObject.optInt("trackerSize", 8);
            backport.priorityTrackerSize = jsonObject.optInt("priorityTrackerSize", 8);
            backport.coreCapacity = jsonObject.optInt("coreCapacity", 256);
            backport.trackerCapacity = jsonObject.optInt("trackerCapacity", 128);
            backport.priorityTrackerCapacity = jsonObject.optInt("priorityTrackerCapacity", 128);
            backport.ioCapacity = jsonObject.optInt("ioCapacity", 512);
            backport.componentSize = jsonObject.optInt("componentSize", 10);
            backport.componentCapacity = jsonObject.optInt("componentCapacity", 256);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "toModel, e = " + e);
        }
        return backport;
    }

    public static String toJsonString(ThreadPoolConfig config) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("dynamic", config.dynamic);
            jsonObject.put("coreMultiplier", config.coreMultiplier);
            jsonObject.put("ioMultiplier", config.ioMultiplier);
            jsonObject.put("coreSize", config.coreSize);
            jsonObject.put("ioSize", config.ioSize);
            jsonObject.put("trackerSize", config.trackerSize);
            jsonObject.put("priorityTrackerSize", config.priorityTrackerSize);
            jsonObject.put("coreCapacity", config.coreCapacity);
            jsonObject.put("trackerCapacity", config.trackerCapacity);
            jsonObject.put("priorityTrackerCapacity", config.priorityTrackerCapacity);
            jsonObject.put("ioCapacity", config.ioCapacity);
            jsonObject.put("componentSize", config.componentSize);
            jsonObject.put("componentCapacity", config.componentCapacity);
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ThreadPoolConfig] toJsonString Failed: " + ex);
        }

        return jsonObject.toString();
    }

}
