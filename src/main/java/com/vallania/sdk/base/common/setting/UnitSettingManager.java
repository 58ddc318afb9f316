/*
 * Keeps per-unit settings in three concurrent structures: unitIds, the order saved to AD_UNIT_IDS;
 * unitSettings, the latest setting per unit; and unitFetching, an in-flight flag per unit.
 * checkUnitUpdate starts a request only when the device is not blacklisted, the cached setting has
 * expired and no fetch for that unit is running. The request goes either straight to the main host
 * or through HostFailover. saveUnitSetting clears the in-flight flag, stamps the fetch time and
 * writes both the setting and the id list to preferences, and loadUnitSetting reads one saved
 * setting back.
 */
package com.vallania.sdk.base.common.setting;

import android.content.Context;
import android.text.TextUtils;

import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.paramter.CommonParameter;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefStore;
import com.vallania.sdk.base.common.prefs.PrefWriter;
import com.vallania.sdk.base.common.setting.model.AdUnitSetting;
import com.vallania.sdk.base.network.AdLoadRequest;
import com.vallania.sdk.base.network.NetworkClient;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.base.network.OkHttpDirectRequester;
import com.vallania.sdk.base.network.host.AttemptCallback;
import com.vallania.sdk.base.network.host.HostFailover;

import org.json.JSONArray;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Per-unit settings: kept in memory and in preferences (ids in AD_UNIT_IDS), refreshed from
 * POST /unitSetting when their cache time has passed.
 */
public final class UnitSettingManager {
    public static final String UNIT_SETTING_PREFIX = "unit_setting_";

    /**
     * Copy-on-write, so the JSONArray of ids can be built while other threads add ids.
     */
    public final List<String> unitIds = new CopyOnWriteArrayList<>();
    public final ConcurrentHashMap<String, AdUnitSetting> unitSettings = new ConcurrentHashMap<>();
    /**
     * True while a request for the unit is in flight; saveUnitSetting and a failed start set it
     * back to false.
     */
    public final ConcurrentHashMap<String, Boolean> unitFetching = new ConcurrentHashMap<>();

    public static AdUnitSetting loadUnitSetting(String unitId) {
        AdUnitSetting setting = null;
        try {
            // PrefKeys.get returns null when nothing is saved for the unit, which leaves setting
            // null.
            PrefStore pref = PrefKeys.get(UNIT_SETTING_PREFIX + unitId);
            if (pref != null) {
                setting = AdUnitSetting.parse(-1, (String) pref.getValue());
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AdUnitSetting] loadUnitSetting Failed: ", e));
        }
        // Never null: a missing or unreadable saved setting yields a new default AdUnitSetting.
        return setting != null ? setting : new AdUnitSetting();
    }

    public AdUnitSetting getUnitSetting(AdType adType, String unitId) {
        // Only the in-memory map is consulted. A null unit id, or one not saved in this process,
        // gets a new default instead of the stored setting.
        AdUnitSetting setting = unitId == null ? null : unitSettings.get(unitId);
        return setting != null ? setting : new AdUnitSetting();
    }

    public void saveUnitSetting(String unitId, AdUnitSetting setting) {
        try {
            // Cleared first, so even a null setting ends the fetch and lets a later check retry.
            unitFetching.put(unitId, false);
            if (setting == null) {
                return;
            }
            // fetchTime is stamped here on save, and the expiry check in checkUnitUpdate counts
            // cacheSeconds from this moment.
            setting.fetchTime = System.currentTimeMillis();
            unitSettings.put(unitId, setting);
            // Each id appears once in the list, in the order it was first saved.
            if (!unitIds.contains(unitId)) {
                unitIds.add(unitId);
            }
            PrefWriter.write(new PrefStore(UNIT_SETTING_PREFIX + unitId, ""), AdUnitSetting.toJson(setting));
            // The whole id list is rewritten on each save; for example, saving u1 and then u2
            // stores ["u1","u2"].
            PrefWriter.write(PrefKeys.AD_UNIT_IDS, new JSONArray(unitIds).toString());
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AdUnitSetting] saveUnitSetting Failed: ", e));
        }
    }

    public void checkUnitUpdate(AdType adType, String unitId) {
        AppSettingManager appSetting = AppSettingHolder.instance;
        if (appSetting.isBlackDevice()) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, unitId + " check update unitsettings, is black device, return");
            return;
        }
        AdUnitSetting local = unitSettings.get(unitId);
        // Fresh while cacheSeconds*1000 + fetchTime is at least now. For example, cacheSeconds 600
        // fetched at t ms stays fresh up to t+600000. 1000L makes the product a long, so large
        // cacheSeconds cannot overflow int. A unit with no setting in memory is always fetched.
        if (local != null && local.cacheSeconds * 1000L + local.fetchTime >= System.currentTimeMillis()) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, unitId + " check update unitsettings, but not expired, return");
            return;
        }
        // Boolean.TRUE.equals treats a missing entry (null) as not fetching.
        if (Boolean.TRUE.equals(unitFetching.get(unitId))) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, unitId + " check update unitsettings, but is fetching, return");
            return;
        }
        // Marked before the request is built; the catch below clears the mark if starting the
        // request throws.
        unitFetching.put(unitId, true);
        Context context = SdkContextHolder.getInstance().getContext();
        // The setting flag chooses the direct one-shot call over the queued request in
        // requestUnitSetting.
        boolean sendOnce = appSetting.isSettingFlagOn();
        NetworkClient client = NetworkClient.create(appSetting.response.settingTimeout);
        try {
            UnitSettingCallback callback = new UnitSettingCallback(this, unitId);
            // Without the domain switch, the request goes to the main host's /unitSetting. With
            // it, the request goes through HostFailover, with UnitSettingHostCallback building
            // each per-host request and the same callback receiving the result.
            if (!appSetting.isOpenDomainSwitch()) {
                requestUnitSetting(context, CommonConstants.getHost() + "/unitSetting", unitId, adType.value, sendOnce, client, new UnitSettingNetworkListener(callback));
            } else {
                HostFailover.executeWithFailover("/unitSetting", new UnitSettingHostCallback(this, context, unitId, adType.value, sendOnce, client), callback);
            }
        } catch (Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdUnitSetting checkUnitUpdate failed", throwable);
            unitFetching.put(unitId, false);
        }
    }

    public static void requestUnitSetting(Context context, String url, String unitId, int adType,
                                          boolean sendOnce, NetworkClient requestHelper, AttemptCallback callback) {
        try {
            // An empty or null url fails through the callback instead of throwing.
            if (TextUtils.isEmpty(url)) {
                callback.onError(new IOException("invalid unitSetting url"));
                return;
            }
            CommonParameter parameter = new CommonParameter(url);
            parameter.addBody("placement_id", unitId);
            // Both fields go in the JSON body.
            parameter.addBody("ad_load_type", adType);
            if (sendOnce) {
                // Direct call with the full url, the JSON body and the given client; the parser is
                // given the ad type.
                OkHttpDirectRequester.buildCall(parameter.getFullUrl(), parameter.getStringBody(), requestHelper, 1,
                        new UnitSettingResponseParser(adType), new UnitSettingListenerAdapter(callback));
            } else {
                // Otherwise the request is queued on the shared setting request queue.
                Networking.getSettingRequestQueue().add(new AdLoadRequest(context, parameter, new UnitSettingVolleyListener(callback)));
            }
        } catch (Throwable throwable) {
            // Any failure while building or starting the request is logged and reported through
            // the callback's onError.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "AdUnitSetting request once failed", throwable);
            callback.onError(throwable);
        }
    }
}
