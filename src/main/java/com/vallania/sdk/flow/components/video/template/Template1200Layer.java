package com.vallania.sdk.flow.components.video.template;

import com.vallania.sdk.base.common.LogMessages;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;

/**
 * Template 1200 layer implementation
 * Supports both portrait and landscape orientations via a separate landscape layout
 */
public final class Template1200Layer extends BaseTemplateLayer {

    /** CTA card root view, set in {@link #bindData} only when a CTA icon URL is present. */
    public View ctaCard;

    @Override
    public final int getLayoutId(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE
                ? R.layout.layout_zm_template_1200_landscape
                : R.layout.layout_zm_template_1200;
    }

    @Override
    public final void release() {
        ctaCard = null;
        super.release();
    }

    @Override
    public final void bindData(View playerView, FullscreenContainerInitConfig initConfig) {
        try {
            // Resolve the CTA card from the given view on every bind.
            View rootView = playerView.findViewById(R.id.cta_card);
            ctaCard = null;
            // If no CTA data, hide the card.
            FullscreenContainerInitConfig.CtaConfig cta = initConfig.ctaConfig;
            if (cta == null || TextUtils.isEmpty(cta.iconUrl)) {
                if (rootView != null) rootView.setVisibility(View.GONE);
                return;
            }

            // Show the card and remember it only for this bind.
            if (rootView != null) {
                rootView.setVisibility(View.VISIBLE);
                ctaCard = rootView;
            }

            if (!TextUtils.isEmpty(cta.title)) {
                TextView titleView = playerView.findViewById(R.id.title);
                if (titleView != null) titleView.setText(cta.title);
            }
            if (!TextUtils.isEmpty(cta.description)) {
                TextView subtitleView = playerView.findViewById(R.id.description);
                if (subtitleView != null) subtitleView.setText(cta.description);
            }
            if (!TextUtils.isEmpty(cta.buttonText)) {
                Button ctaButtonView = playerView.findViewById(R.id.cta_button);
                if (ctaButtonView != null) ctaButtonView.setText(cta.buttonText);
            }
            // Load image
            ImageView iconImageView = playerView.findViewById(R.id.video_bottom_icon_image);
            if (iconImageView != null && !TextUtils.isEmpty(cta.iconUrl)) {
                loadImage(iconImageView, cta.iconUrl);
            }

            // Bind action using CTA action target
            if (!TextUtils.isEmpty(cta.actionTarget)) {
                CtaBinder.bind(containerCallback, cta.actionTarget);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [Template1200Layer] bindMetadata Failed: ", e));
        }
    }

    @Override
    public final View getCtaView() {
        return ctaCard;
    }
}
