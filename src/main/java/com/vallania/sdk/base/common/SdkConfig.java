/*
 * Immutable snapshot of the builder's app key, log level and mute flag, copied once at
 * construction; the builder must be non-null.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * @Description 初始化值
 */
public final class SdkConfig {

    public final String appKey;
    public final VallaniaLog.LogLevel logLevel;
    public final Boolean isMuted;

    public SdkConfig(final SdkInitConfiguration$Builder builder) {
        this.appKey = builder.appKey;
        this.logLevel = builder.logLevel;
        this.isMuted = builder.isMuted;
    }
}
