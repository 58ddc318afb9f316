/*
 * Fills the manager's settings cache by loading the stored setting for rewarded video,
 * interstitial, banner and native, in that order, on whichever thread runs the task.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.AdType;
import com.vallania.sdk.base.common.logging.VallaniaLog;

public final class AdTypeSettingInitTask implements Runnable {
    public final AdTypeSettingManager owner;

    public AdTypeSettingInitTask(AdTypeSettingManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "AdTypeSetting init, thread = " + Thread.currentThread().getName());
            // Each put runs only if every earlier load succeeded. For example, if loading BANNER
            // throws, NATIVE is never cached and the failure is only logged.
            this.owner.settingsCache.put(AdType.REWARDED_VIDEO, AdTypeSettingManager.loadAdTypeSetting(AdType.REWARDED_VIDEO));
            this.owner.settingsCache.put(AdType.INTERSTITIAL, AdTypeSettingManager.loadAdTypeSetting(AdType.INTERSTITIAL));
            this.owner.settingsCache.put(AdType.BANNER, AdTypeSettingManager.loadAdTypeSetting(AdType.BANNER));
            this.owner.settingsCache.put(AdType.NATIVE, AdTypeSettingManager.loadAdTypeSetting(AdType.NATIVE));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessages.concat("AppSetting initAdTypeSetting failed, e", e));
        }
    }
}
