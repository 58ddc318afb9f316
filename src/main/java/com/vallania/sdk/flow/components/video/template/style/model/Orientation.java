package com.vallania.sdk.flow.components.video.template.style.model;

/** The screen orientation a part of a template style applies to, with its key in the style's JSON. */
public enum Orientation {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape");

    public final String key;

    Orientation(String key) {
        this.key = key;
    }
}
