/*
 * Holds five click-related settings and converts them to and from a flat JSON object. Each default
 * is kept when its key is absent or when the input is empty or unparseable.
 */
package com.vallania.sdk.base.common.setting.model.config;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import org.json.JSONObject;

public final class ClickApiConfig {
    public int redirectTimes = 10;
    public int redirectTimeOut = 3000;
    public int redirectTimeOutWithLoading = 15000;
    /**
     * This field is stored as a long and read with optLong, unlike the int fields, so values
     * beyond the int range survive a round trip.
     */
    public long urlFrom302Expire = 0x1b7740L;
    public int showInAppBrowserFunctions = 0;

    public static ClickApiConfig fromJson(String json) {
        ClickApiConfig click = new ClickApiConfig();
        if (TextUtils.isEmpty(json)) {
            return click;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Each fallback must match its field initializer; otherwise a present but empty object
            // "{}" would give different values from an empty string, which returns the initializer
            // values directly.
            click.redirectTimes = jsonObject.optInt("redirectTimes", 10);
            click.redirectTimeOut = jsonObject.optInt("redirectTimeOut", 3000);
            click.redirectTimeOutWithLoading = jsonObject.optInt("redirectTimeOutWithLoading", 15000);
            click.showInAppBrowserFunctions = jsonObject.optInt("showInAppBrowserFunctions", 0);
            click.urlFrom302Expire = jsonObject.optLong("urlFrom302Expire", 0x1b7740L);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "toModel, e = " + e);
        }
        return click;
    }

    /**
     * Writes the same five keys that fromJson reads, so serializing and then parsing returns equal
     * values.
     */
    public static String toJsonString(ClickApiConfig clickApiConfig) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("redirectTimes", clickApiConfig.redirectTimes);
            jsonObject.put("redirectTimeOut", clickApiConfig.redirectTimeOut);
            jsonObject.put("redirectTimeOutWithLoading", clickApiConfig.redirectTimeOutWithLoading);
            jsonObject.put("showInAppBrowserFunctions", clickApiConfig.showInAppBrowserFunctions);
            jsonObject.put("urlFrom302Expire", clickApiConfig.urlFrom302Expire);
        } catch (Exception ex) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ClickApiConfig] toJsonString Failed: " + ex);
        }

        return jsonObject.toString();
    }

}
