/*
 * Runnable that asks UnitSettingManager to check whether one ad unit's setting needs an update,
 * doing nothing for an empty unit id.
 */
package com.vallania.sdk.base.common.setting;

import android.text.TextUtils;

import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * 任务：检查有pid广告位更新
 */
public final class AdUnitCheckTask implements Runnable{

    public final UnitSettingManager manager;
    public final String unitId;
    public final AdType adFormat;
    public AdUnitCheckTask(UnitSettingManager manager, String unitId, AdType adFormat) {
        this.manager = manager;
        this.unitId = unitId;
        this.adFormat = adFormat;
    }

    @Override
    public void run()  {
        try {
            // The log runs before the empty check, so blank unit ids still show up in the logs.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, unitId + " AdUnitSetting checkUpdate ," + "adFormat = " + adFormat + "  unitId = " + unitId);
            if (TextUtils.isEmpty(unitId)) {
                return;
            }

            // The format and the unit id go straight to checkUnitUpdate, which decides whether a
            // fetch is needed.
            manager.checkUnitUpdate(adFormat, unitId);

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,unitId + " AdUnitSetting checkUpdate failed, e" + e);
        }
    }
}
