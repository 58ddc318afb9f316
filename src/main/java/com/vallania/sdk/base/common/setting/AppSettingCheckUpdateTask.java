/*
 * Runs owner.checkUpdate with the given reason on whatever executor it is posted to. Any Exception
 * is logged, so it does not escape into that executor.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;

public final class AppSettingCheckUpdateTask implements Runnable {
    public final AppSettingManager owner;
    public final boolean enforce;
    public final String from;

    public AppSettingCheckUpdateTask(AppSettingManager owner, boolean enforce, String from) {
        this.owner = owner;
        this.enforce = enforce;
        this.from = from;
    }

    @Override
    public final void run() {
        try {
            this.owner.checkUpdate(this.from);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessages.concat("AppSetting checkUpdate failed, e", e));
        }
    }
}
