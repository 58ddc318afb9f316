/*
 * Final handler for one unit's setting request. A non-null AdUnitSetting is handed to
 * manager.saveUnitSetting. A null result or an error posts an "appunitsetting_request_failed"
 * track event and calls saveUnitSetting with null.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.model.AdUnitSetting;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.network.host.ResultCallback;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.io.IOException;

public final class UnitSettingCallback implements ResultCallback {

    public final UnitSettingManager manager;
    public final String unitId;

    public UnitSettingCallback(UnitSettingManager manager, String unitId) {
        this.manager = manager;
        this.unitId = unitId;
    }

    @Override
    public void onSuccess(Object result) {
        AdUnitSetting response = (AdUnitSetting)result;
        // A null success is sent to onError, so it gets the same tracking and null save as a
        // network failure.
        if (response == null) {
            onError(new IOException("AdUnitSetting, AdUnitSettingResponse is null"));
        } else {
            VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP,unitId + " AdUnitSetting success : " + response);
            this.manager.saveUnitSetting(unitId, response );
        }
    }

    @Override
    public void onError(Throwable error) {
        try {
            // A generic message is used when the throwable has none. A null error throws here and
            // ends up in the catch below.
            String errorMsg = error.getMessage() != null ? error.getMessage() : "AppUnitSetting request failed!";
            TrackEventData event = new TrackEventData(null, "appunitsetting_request_failed")
                  .addParam("error_msg", errorMsg);
            TrackManager.getInstance().postEvent(event);
            
            VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP,unitId + " AdUnitSetting error : " + errorMsg);
            // Saving null records the failed fetch for this unit through the same path as a
            // successful save.
            this.manager.saveUnitSetting(unitId,null);

        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,LogMessages.concat("    >> [AdUnitSetting] onError Failed: ", e));
            this.manager.unitFetching.put(unitId, false);
        }
    }
}
