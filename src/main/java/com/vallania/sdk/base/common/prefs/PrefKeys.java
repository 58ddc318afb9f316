/*
 * Declares the named preference entries and looks up entries whose key is built at run time. Each
 * entry is a PrefStore whose default gives both its fallback value and the type it is read as.
 */
package com.vallania.sdk.base.common.prefs;

import android.content.SharedPreferences;

/**
 * The SDK's preference keys with their defaults.
 */
public final class PrefKeys {

    public static final String ADTYPE_SETTING_PREFIX = "adtype_setting_";

    /**
     * Each entry is read with the type of its default, so a stored value must have been written
     * with that same type; for example, appSettingUpdateTime must be written as a long.
     */
    public static final PrefStore GDPR_CONSENT = new PrefStore("gdpr_consent", Boolean.FALSE);
    public static final PrefStore DO_NOT_TRACK = new PrefStore("do_not_track", Boolean.FALSE);
    public static final PrefStore appSettingJson = new PrefStore("app_setting_json", "");
    public static final PrefStore appSettingUpdateTime = new PrefStore("app_setting_update_time", 0L);
    public static final PrefStore AD_UNIT_IDS = new PrefStore("ad_unit_ids", "");
    public static final PrefStore adRequestFailTimes = new PrefStore("ad_request_fail_times", 0);
    public static final PrefStore adRequestFailTimestamp = new PrefStore("ad_request_fail_timestamp", 0L);
    public static final PrefStore blackDevice = new PrefStore("black_device", Boolean.FALSE);
    public static final PrefStore blackDeviceTime = new PrefStore("black_device_time", 0L);
    public static final PrefStore lastSuccess = new PrefStore("last_success_host", "");
    public static final PrefStore deviceId = new PrefStore("device_id", "");
    public static final PrefStore firstLaunchTime = new PrefStore("first_launch_time", 0L);
    public static final PrefStore userId = new PrefStore("user_id", "");

    /**
     * The stored value under a key built at run time, or null when nothing is stored under it.
     */
    public static PrefStore get(String key) {
        SharedPreferences sp = PrefStore.preferences();
        // The returned store has an empty string default, so its value is read as a string. The
        // method also returns null while the SDK has no context.
        return sp != null && sp.contains(key) ? new PrefStore(key, "") : null;
    }
}
