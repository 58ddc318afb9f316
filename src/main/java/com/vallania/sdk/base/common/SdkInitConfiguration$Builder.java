/*
 * Fluent builder for SdkConfig. The app key is required up front, logging defaults to NONE and
 * muting to false, and each setter returns the builder so that calls chain before build().
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * Builds the SdkConfig that the host passes to initializeSdk.
 */
public final class SdkInitConfiguration$Builder {

    public String appKey;
    public VallaniaLog.LogLevel logLevel = VallaniaLog.LogLevel.NONE;
    /**
     * Kept boxed, but muted(boolean) autoboxes its argument, so it is non-null unless the field is
     * assigned directly.
     */
    public Boolean isMuted = Boolean.FALSE;

    public SdkInitConfiguration$Builder(String appKey) {
        this.appKey = appKey;
    }

    public SdkInitConfiguration$Builder logLevel(VallaniaLog.LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public SdkInitConfiguration$Builder muted(boolean isMuted) {
        this.isMuted = isMuted;
        return this;
    }

    public SdkConfig build() {
        return new SdkConfig(this);
    }
}
