package com.vallania.sdk.base.network.bean;

import org.json.JSONObject;

/**
 * The advertiser's disclaimer of an ad ("disclaimer"), shown from the ad's disclaimer menu.
 */
public class Disclaimer {
    public String title;
    public String content;

    public static Disclaimer fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Disclaimer disclaimer = new Disclaimer();
        disclaimer.title = json.optString("title");
        disclaimer.content = json.optString("content");
        return disclaimer;
    }
}
