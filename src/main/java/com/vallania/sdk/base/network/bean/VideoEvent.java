package com.vallania.sdk.base.network.bean;

/**
 * VAST tracking events; the constant names are the VAST event names.
 */
public enum VideoEvent {
    creativeView,
    start,
    firstQuartile,
    midpoint,
    thirdQuartile,
    complete,
    pause,
    resume,
    mute,
    unmute,
    close,
    closeLinear
}
