/*
 * Holds the display fields of an ad and converts them to and from a JSONObject under fixed
 * snake_case keys. toAdJsonBody fills every field and uses empty strings or zero for absent keys.
 * toJsonObject writes back only non-null fields, so a body produced by toAdJsonBody always
 * round-trips with all eight keys present.
 */
package com.vallania.sdk.base.network.bean;

import org.json.JSONObject;

/**
 * JSON body of an ad.
 */
public class AdJsonBody {

    private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_CTA_TEXT = "cta_text";
    private static final String KEY_ICON_URL = "icon_url";
    private static final String KEY_IMAGE_URL = "image_url";
    private static final String KEY_APP_RATING = "app_rating";
    private static final String KEY_DOWNLOAD_COUNBT = "download_counbt";
    private static final String KEY_USER_REVIEWS = "user_reviews";

    private String title;
    private String description;
    private String ctaText;

    private String icon_url;

    private String image_url;

    private Double appRating;

    private String downloadCounbt;

    private int userReviews;

    /**
     * Parses a JSON object into {@link AdJsonBody}. Returns null when the input is null.
     */
    public static AdJsonBody toAdJsonBody(JSONObject data) {
        if (data == null) {
            return null;
        }
        AdJsonBody body = new AdJsonBody();
        // optString returns an empty string for a missing key, so the string fields are never null
        // after parsing; a non-string value comes back as its text.
        body.title = data.optString(KEY_TITLE);
        body.description = data.optString(KEY_DESCRIPTION);
        body.ctaText = data.optString(KEY_CTA_TEXT);
        body.icon_url = data.optString(KEY_ICON_URL);
        body.image_url = data.optString(KEY_IMAGE_URL);
        // A missing or non-numeric app_rating gives 0.0, so appRating is never null after parsing.
        body.appRating = data.optDouble(KEY_APP_RATING, 0);
        body.downloadCounbt = data.optString(KEY_DOWNLOAD_COUNBT);
        // A missing or non-numeric user_reviews gives 0, and a fractional number is truncated,
        // e.g. 4.7 gives 4.
        body.userReviews = data.optInt(KEY_USER_REVIEWS);
        return body;
    }

    /**
     * Serializes an {@link AdJsonBody} back into JSONObject. Returns null when input is null
     * or when an exception occurs.
     */
    public static JSONObject toJsonObject(AdJsonBody body) {
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            // Null fields are left out rather than written as JSON null.
            if (body.title != null) {
                json.put(KEY_TITLE, body.title);
            }
            if (body.description != null) {
                json.put(KEY_DESCRIPTION, body.description);
            }
            if (body.ctaText != null) {
                json.put(KEY_CTA_TEXT, body.ctaText);
            }
            if (body.icon_url != null) {
                json.put(KEY_ICON_URL, body.icon_url);
            }
            if (body.image_url != null) {
                json.put(KEY_IMAGE_URL, body.image_url);
            }
            if (body.appRating != null) {
                json.put(KEY_APP_RATING, body.appRating);
            }
            if (body.downloadCounbt != null) {
                json.put(KEY_DOWNLOAD_COUNBT, body.downloadCounbt);
            }
            // userReviews is a primitive, so user_reviews is always written, as 0 when it was
            // missing on input.
            json.put(KEY_USER_REVIEWS, body.userReviews);
            return json;
        } catch (Exception e) {
            // put throws JSONException for a non-finite double such as a NaN appRating, which ends
            // here with a null result.
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public String getImageUrl() {
        return image_url;
    }

    public Double getAppRating() {
        return appRating;
    }

    public String getDownloadCounbt() {
        return downloadCounbt;
    }

    public int getUserReviews() {
        return userReviews;
    }
}
