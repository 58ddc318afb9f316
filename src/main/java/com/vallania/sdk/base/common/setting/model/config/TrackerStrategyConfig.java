package com.vallania.sdk.base.common.setting.model.config;

/**
 * How long (seconds) a fired tracking url is not fired again.
 */
public final class TrackerStrategyConfig {
    public int expireTime = 60;
}
