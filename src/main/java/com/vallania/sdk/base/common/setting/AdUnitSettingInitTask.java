/*
 * Rebuilds UnitSettingManager's in-memory unit list and unit settings from preferences. It reads a
 * JSON array of unit ids stored under AD_UNIT_IDS and clears manager.unitIds. For each non-empty
 * id it adds the id back and stores the setting loaded by loadUnitSetting in unitSettings. Any
 * failure is logged and the task ends.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.LogMessages;
import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefStore;
import com.vallania.sdk.base.common.setting.model.AdUnitSetting;

import org.json.JSONArray;

/**
 * 任务：初始化广告位配置
 */
public final class AdUnitSettingInitTask implements Runnable{

    public final UnitSettingManager manager;
    public AdUnitSettingInitTask(UnitSettingManager manager) {
        this.manager = manager;
    }

    @Override
    public void run()  {
        UnitSettingManager manager = this.manager;
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "AppSetting initAdUnitSetting init , thread = " + Thread.currentThread().getName());
            PrefStore unitIdsPref = PrefKeys.AD_UNIT_IDS;
            // When the pref is missing or its value is empty, unitIds is left as it was; it is
            // cleared only once stored data exists.
            if (unitIdsPref != null) {
                String unitIdsJson = (String) unitIdsPref.getValue();
                if (!TextUtils.isEmpty(unitIdsJson)) {
                    manager.unitIds.clear();
                    // Malformed JSON throws here after the clear, so unitIds stays empty and the
                    // catch logs the error.
                    JSONArray array = new JSONArray(unitIdsJson);
                    for (int i = 0; i < array.length(); i++) {
                        String unitId = array.optString(i);
                        VallaniaLog.AdLogEvent event = VallaniaLog.AdLogEvent.CUSTOM;
                        VallaniaLog.log(event, "AppSetting initAdUnitSetting init ,key = " + unitId);
                        // Empty array entries are skipped, so they never become keys in unitIds or
                        // unitSettings.
                        if (!TextUtils.isEmpty(unitId)) {
                            manager.unitIds.add(unitId);
                            AdUnitSetting setting = UnitSettingManager.loadUnitSetting(unitId);
                            VallaniaLog.log(event, "AppSetting initAdUnitSetting init sp ,response = " + setting);
                            // unitSettings is not cleared first: entries are put or replaced per
                            // id, and ids missing from the stored list keep any existing entry.
                            manager.unitSettings.put(unitId, setting);
                        }
                    }
                }
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessages.concat("AppSetting initAdUnitSetting failed, e", e));
        }
    }
}
