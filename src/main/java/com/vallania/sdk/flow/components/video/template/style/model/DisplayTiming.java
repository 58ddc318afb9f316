package com.vallania.sdk.flow.components.video.template.style.model;

/** When a component shows (seconds after the style is applied) and for how long (0: it stays). */
public final class DisplayTiming {
    public int showAfter;
    public int hideAfter;
}
