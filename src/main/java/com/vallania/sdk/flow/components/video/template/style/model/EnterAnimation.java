package com.vallania.sdk.flow.components.video.template.style.model;

/** How a component enters: SLIDE_FROM_LEFT/TOP/RIGHT/BOTTOM or FADE_IN, its seconds and delay. */
public final class EnterAnimation {
    public String type;
    public float dur = 0.5f;
    public int delay;
}
