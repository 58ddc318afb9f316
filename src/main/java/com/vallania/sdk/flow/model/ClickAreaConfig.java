package com.vallania.sdk.flow.model;

/**
 * Where a control takes clicks ("clickArea" of a scene's control config): when enabled, only the
 * given percentage of the view, at its position ("top", "bottom", "left", "right" or centred).
 */
public final class ClickAreaConfig {
    public boolean enabled;
    public int percentage = 100;
    public String position = "";
}
