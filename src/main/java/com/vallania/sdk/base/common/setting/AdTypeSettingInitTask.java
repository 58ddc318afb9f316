package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.AdType2;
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
            this.owner.settingsCache.put(AdType2.REWARDED_VIDEO, AdTypeSettingManager.loadAdTypeSetting(AdType2.REWARDED_VIDEO));
            this.owner.settingsCache.put(AdType2.INTERSTITIAL, AdTypeSettingManager.loadAdTypeSetting(AdType2.INTERSTITIAL));
            this.owner.settingsCache.put(AdType2.BANNER, AdTypeSettingManager.loadAdTypeSetting(AdType2.BANNER));
            this.owner.settingsCache.put(AdType2.NATIVE, AdTypeSettingManager.loadAdTypeSetting(AdType2.NATIVE));
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, LogMessages.concat("AppSetting initAdTypeSetting failed, e", e));
        }
    }
}
