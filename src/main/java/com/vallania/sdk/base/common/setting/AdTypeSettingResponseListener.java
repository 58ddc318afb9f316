/*
 * Receives the result of one ad type's setting request and reports it to the manager through
 * onFetchFinished. Success passes the parsed setting; failure passes null. A null success result
 * is treated as an error, and failures also post an "adtypesetting_request_failed" tracking event.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.model.AdTypeSetting;
import com.vallania.sdk.base.network.host.ResultCallback;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import java.io.IOException;

public final class AdTypeSettingResponseListener implements ResultCallback {
    public final AdTypeSettingManager owner;
    public final AdType adType;

    public AdTypeSettingResponseListener(AdTypeSettingManager owner, AdType adType) {
        this.owner = owner;
        this.adType = adType;
    }

    @Override
    public final void onSuccess(Object result) {
        AdTypeSetting setting = (AdTypeSetting) result;
        // Routing null into onError means the manager only ever receives null through the error
        // path, after the failure event is posted.
        if (setting == null) {
            onError(new IOException("AdTypeSettingResponse is null"));
        } else {
            VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP, this.adType + " success : " + setting);
            this.owner.onFetchFinished(this.adType, setting);
        }
    }

    @Override
    public final void onError(Throwable error) {
        try {
            String errorMsg = "AdTypeSetting request failed!";
            // Falls back to a fixed message when the throwable has none, so the tracking param and
            // log line always carry text.
            if (error.getMessage() != null) {
                errorMsg = error.getMessage();
            }

            TrackManager.getInstance().postEvent(
                    new TrackEventData(null, "adtypesetting_request_failed")
                            .addParam("error_msg", errorMsg)
            );

            VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP, this.adType + " error : " + errorMsg + " threadName = " + Thread.currentThread().getName());
            this.owner.onFetchFinished(this.adType, null);
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AdTypeSetting] onError Failed: ", e));
            this.owner.fetchingFlags.put(this.adType, false);
        }
    }
}
