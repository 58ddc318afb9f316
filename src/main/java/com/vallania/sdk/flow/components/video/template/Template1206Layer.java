/*
 * Inflates a portrait or landscape layout according to orientation, then loads the app icon with
 * rounded corners and binds the CTA section from the init config's CtaConfig.
 */
package com.vallania.sdk.flow.components.video.template;

import android.content.res.Configuration;
import android.view.View;

import com.vallania.sdk.R;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.utils.weight.RoundedImageView;

/**
 * Template 1206 layer implementation
 * Supports both portrait and landscape orientations via a separate landscape layout
 */
public final class Template1206Layer extends BaseTemplateLayer {
    @Override
    public final int getLayoutId(int orientation) {
        // Any value other than landscape, including an undefined orientation, selects the portrait
        // layout.
        return orientation == Configuration.ORIENTATION_LANDSCAPE
                ? R.layout.layout_zm_template_1206_landscape
                : R.layout.layout_zm_template_1206;
    }

    @Override
    public final void bindData(View playerView, FullscreenContainerInitConfig initConfig) {
        FullscreenContainerInitConfig.CtaConfig cta = initConfig.ctaConfig;

        // Load app icon
        RoundedImageView appIcon = playerView.findViewById(R.id.app_icon);
        // Without a CtaConfig the icon is left as inflated, while CtaBinder still receives the
        // null config below.
        if (appIcon != null && cta != null) {
            appIcon.setCornerRadius(12);
            loadImage(appIcon, cta.iconUrl);
        }

        // Card CTA section
        CtaBinder.bind(playerView, cta);
    }
}
