package com.vallania.sdk.flow.model;

/** How many clicks on a control count as one ("clickCount" of a scene's control config), when enabled. */
public final class ClickCountConfig {
    public boolean enabled;
    public int effectiveClick = 1;
}
