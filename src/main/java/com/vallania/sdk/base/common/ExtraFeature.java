package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * Started when the app settings switch the extra feature on (extraFeature == 1).
 */
public final class ExtraFeature {

    public static final ExtraFeature instance = new ExtraFeature();

    public void start() {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ExtraFeature start");
    }
}
