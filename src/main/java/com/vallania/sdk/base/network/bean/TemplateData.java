/*
 * Carries the offer texts and display choices that video and end-card templates render, parsed
 * once by fromJson and read back through final getters. Every string is stored as sent, so prices,
 * currency and sold counts stay display text rather than numbers, and a missing key yields ""
 * rather than null.
 */
package com.vallania.sdk.base.network.bean;

import org.json.JSONObject;

/**
 * What the video and end-card templates show of an offer ("template_data"): title, image, CTA,
 * price and saving, coupon and sales texts, and the accessory and CTA animation they use.
 */
public final class TemplateData {
    public String title;
    public String imageUrl;
    public String ctaText;
    public String currency;
    /**
     * price and originalPrice are kept apart as text; nothing here compares or formats them.
     */
    public String price;
    public String originalPrice;
    public String soldCountDisplay;
    public String couponCode;
    public String couponDiscount;
    public String watchingAdText;
    /**
     * accessoryType and buttonAnimationType are plain ints that default to 0 when their key is
     * missing or cannot be read as a number.
     */
    public int accessoryType;
    public int buttonAnimationType;

    /**
     * Returns null for a null object; otherwise every field is set, so a non-null result has no
     * null strings.
     */
    public static TemplateData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        TemplateData data = new TemplateData();
        data.title = json.optString("title");
        data.imageUrl = json.optString("image_url");
        data.ctaText = json.optString("cta_text");
        data.currency = json.optString("currency");
        data.price = json.optString("price");
        data.originalPrice = json.optString("original_price");
        data.soldCountDisplay = json.optString("sold_count_display");
        data.couponCode = json.optString("coupon_code");
        data.couponDiscount = json.optString("coupon_discount");
        data.watchingAdText = json.optString("watching_ad_text");
        data.accessoryType = json.optInt("accessory_type");
        data.buttonAnimationType = json.optInt("button_animation_type");
        return data;
    }

    public final String getTitle() {
        return title;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getCtaText() {
        return ctaText;
    }

    public final String getCurrency() {
        return currency;
    }

    public final String getPrice() {
        return price;
    }

    public final String getOriginalPrice() {
        return originalPrice;
    }

    public final String getSoldCountDisplay() {
        return soldCountDisplay;
    }

    public final String getCouponCode() {
        return couponCode;
    }

    public final String getCouponDiscount() {
        return couponDiscount;
    }

    public final String getWatchingAdText() {
        return watchingAdText;
    }

    public final int getAccessoryType() {
        return accessoryType;
    }

    public final int getButtonAnimationType() {
        return buttonAnimationType;
    }
}
