package com.vallania.sdk.base.network.bean;

import org.json.JSONObject;

/**
 * When an ad opens the store's inline install by itself: at a progress of its video (0..1) or a
 * share of its end card's time (0..1).
 */
public class InlineInstallPosition {
    public float progress;
    public float ratio;
    /** 1 where the end card of that scene opens it: the VAST companion, the last end card, end card 1 or 2. */
    public int vastCompanion;
    public int lastEndcard;
    public int endcard1;
    public int endcard2;

    public static InlineInstallPosition fromJson(JSONObject json) {
        InlineInstallPosition position = new InlineInstallPosition();
        if (json != null) {
            position.progress = (float) json.optDouble("progress", 0);
            position.ratio = (float) json.optDouble("ratio", 0);
            position.vastCompanion = json.optInt("vast_companion");
            position.lastEndcard = json.optInt("last_endcard");
            position.endcard1 = json.optInt("endcard1");
            position.endcard2 = json.optInt("endcard2");
        }
        return position;
    }
}
