package com.vallania.sdk.base.common;

/**
 * The global mute setting for video ads, taken from SdkConfig.isMuted.
 */
public final class VideoMuteSettings {
    public static volatile Boolean globalMuted = Boolean.FALSE;
}
