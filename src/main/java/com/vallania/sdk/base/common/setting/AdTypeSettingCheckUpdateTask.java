/*
 * Runnable that refreshes one ad type's setting by calling the manager's checkUpdate on whichever
 * thread runs it, logging any exception instead of letting it escape.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.logging.VallaniaLog;

public final class AdTypeSettingCheckUpdateTask implements Runnable {
    public final AdTypeSettingManager owner;
    public final AdType adType;

    public AdTypeSettingCheckUpdateTask(AdTypeSettingManager owner, AdType adType) {
        this.owner = owner;
        this.adType = adType;
    }

    @Override
    public final void run() {
        try {
            this.owner.checkUpdate(this.adType);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessages.concat("AppSetting checkUpdate failed, e", e));
        }
    }
}
