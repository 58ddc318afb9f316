/*
 * Built through Builder and then read-only: the constructor copies each builder value, so later
 * primitive changes on the builder do not reach a built config, while objects such as adInfo,
 * extras and the CtaConfigs are shared by reference.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.TemplateData;
import com.vallania.sdk.flow.components.video.template.style.model.StyleConfig;

import java.util.Map;

/**
 * What a full-screen container lays out: the video template (its id and orientation), the ad's
 * call-to-action texts, its template data and style, and the close and countdown settings.
 */
public final class FullscreenContainerInitConfig {
    public final int templateId;
    public final int orientation;
    public final AdResponse adInfo;
    public final Map<String, Object> extras;
    public final boolean hideCountdown;
    public final CtaConfig ctaConfig;
    public final CtaConfig ctaCardConfig;
    public final StyleConfig styleConfig;
    public final int closeClickDelay;
    public final TemplateData templateData;
    public final boolean webOnlyPlayback;
    /** 1 picks the exit-confirm dialog's horizontal layout. */
    public final int layoutType;

    /**
     * Copies the builder's values as they are; nothing is checked, so a null adInfo, extras or
     * style reaches the config unchanged.
     */
    public FullscreenContainerInitConfig(Builder builder) {
        templateId = builder.templateId;
        orientation = builder.orientation;
        adInfo = builder.adInfo;
        extras = builder.extras;
        hideCountdown = builder.hideCountdown;
        ctaConfig = builder.ctaConfig;
        ctaCardConfig = builder.ctaCardConfig;
        styleConfig = builder.styleConfig;
        closeClickDelay = builder.closeClickDelay;
        templateData = builder.templateData;
        webOnlyPlayback = builder.webOnlyPlayback;
        layoutType = builder.layoutType;
    }

    public static final class Builder {
        /**
         * Default template when the builder does not set one; orientation likewise defaults to 1,
         * and every other field to zero, false or null.
         */
        public int templateId = 1200;
        public int orientation = 1;
        public AdResponse adInfo;
        public Map<String, Object> extras;
        public boolean hideCountdown;
        public CtaConfig ctaConfig;
        public CtaConfig ctaCardConfig;
        public StyleConfig styleConfig;
        public int closeClickDelay;
        public TemplateData templateData;
        public boolean webOnlyPlayback;
        public int layoutType;

        /**
         * The only fluent setter; every other builder field is assigned directly before build.
         */
        public Builder setExtras(Map<String, Object> extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public FullscreenContainerInitConfig build() {
            return new FullscreenContainerInitConfig(this);
        }
    }

    /** The app and call-to-action texts a template shows. */
    public static final class CtaConfig {
        /**
         * Unlike CtaPopConfig, these fields are mutable and have no constructor, so each stays
         * null or zero until assigned.
         */
        public String title;
        public String description;
        public String buttonText;
        public String iconUrl;
        /** The flow api ("@{Namespace.method()}") the call-to-action runs as its own action. */
        public String actionTarget;
        public double rating;
        public String downloadCount;
        public int reviewCount;
    }

    /** The texts of the call-to-action install popup. */
    public static final class CtaPopConfig {
        public final String title;
        public final String description;
        public final String buttonText;
        public final String iconUrl;

        /**
         * All four texts are fixed at construction.
         */
        public CtaPopConfig(String title, String description, String buttonText, String iconUrl) {
            this.title = title;
            this.description = description;
            this.buttonText = buttonText;
            this.iconUrl = iconUrl;
        }
    }
}
