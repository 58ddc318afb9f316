package com.vallania.sdk.flow.components.video.template.style.model;

/** A component's looping effect: PULSE, GLOW, HIGHLIGHT or SHAKE; repeat below 0 loops forever. */
public final class LoopAnimation {
    public String type;
    public float dur = 1f;
    public int delay;
    public int repeat = -1;
}
