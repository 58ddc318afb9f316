package com.vallania.sdk.base.network.bean;

import org.json.JSONObject;

/**
 * When an ad opens the store's inline install by itself: at a progress of its video (0..1) or a
 * share of its end card's time (0..1).
 */
public class InlineInstallPosition {
    public float progress;
    public float ratio;

    public static InlineInstallPosition fromJson(JSONObject json) {
        InlineInstallPosition position = new InlineInstallPosition();
        if (json != null) {
            position.progress = (float) json.optDouble("progress", 0);
            position.ratio = (float) json.optDouble("ratio", 0);
        }
        return position;
    }
}
