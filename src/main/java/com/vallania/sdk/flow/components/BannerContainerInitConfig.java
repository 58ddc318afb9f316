package com.vallania.sdk.flow.components;

import com.vallania.sdk.base.network.bean.Icon;

/**
 * What a banner container lays out: the ad's render size in dp, whether the Dravivan logo shows at
 * its top right, and for a video banner its ad-choices icons and call-to-action texts.
 */
public final class BannerContainerInitConfig {
    public final int width;
    public final int height;
    public final boolean showRightTopLogo;
    public final Icon[] adChoicesIcons;
    public final CtaConfig ctaConfig;

    public BannerContainerInitConfig(Builder builder) {
        width = builder.width;
        height = builder.height;
        showRightTopLogo = builder.visible;
        adChoicesIcons = builder.icons;
        ctaConfig = builder.ctaConfig;
    }

    public static final class Builder {
        public int width;
        public int height;
        public boolean visible = true;
        public Icon[] icons;
        public CtaConfig ctaConfig;

        public Builder setShowAdLabel(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setCtaConfig(CtaConfig ctaConfig) {
            this.ctaConfig = ctaConfig;
            return this;
        }

        public Builder setIcons(Icon[] icons) {
            this.icons = icons;
            return this;
        }

        public BannerContainerInitConfig build() {
            return new BannerContainerInitConfig(this);
        }
    }

    /** The title, description and button text of a video banner's card. */
    public static final class CtaConfig {
        public final String title;
        public final String description;
        public final String buttonText;

        public CtaConfig(String title, String description, String buttonText) {
            this.title = title;
            this.description = description;
            this.buttonText = buttonText;
        }
    }
}
