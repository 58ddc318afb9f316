/*
 * Builds a landscape end card from the ad's template data. The price, saved price, sold count,
 * title and CTA views are handed to EndCardDelegate to fill, and a main image is loaded with
 * ImageStateController as its callback. render first lays out the fallback arrangement: the image
 * container is hidden, the CTA area gets weight 4 and a dark gradient sits behind everything. Only
 * then does it start the image load, whose callbacks switch between the image arrangement and the
 * fallback. state records which arrangement is showing, and the delegate's destroyed flag gates
 * isActive and the layout changes.
 */
package com.vallania.sdk.flow.components.endcard.template;

import com.vallania.sdk.base.common.LogMessages;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.TemplateData;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.endcard.EndCardEventHandler;
import com.vallania.sdk.flow.components.video.template.RoundedCornerOutlineProvider;
import com.vallania.sdk.utils.weight.PriceTextView;

public final class EndCardLand2601Layer extends BaseEndCardTemplate {
    public View rootView;
    public View rootContainer;
    public LinearLayout ctaContainer;
    public ImageView mainImage;
    public ImageView blurBackground;
    public FrameLayout mainImageContainer;
    public LinearLayout infoContainer;
    public TextView ctaButton;
    public TextView titleView;
    public PriceTextView priceView;
    public TextView savePriceView;
    public TextView soldCountView;
    /**
     * 0 means the image arrangement and 1 the fallback. It starts at 0, so isMainImage reports
     * true until showFallback runs.
     */
    public int state = 0;
    /**
     * Holds the callback, template data, loaded main bitmap and destroyed flag that this layer and
     * ImageStateController both read.
     */
    public final EndCardDelegate imageState = new EndCardDelegate();
    /**
     * Passing this lets the controller rewrite the layer's public view fields and state directly.
     */
    public final ImageStateController imageCallback = new ImageStateController(this);

    public EndCardLand2601Layer() {

    }

    @Override
    public void render(FrameLayout endCardContainer, BaseFullscreenContainer.ContainerCallback callback, AdResponse adResponse) {
        try {
            // A null response leaves the delegate with null template data, but the layout is still
            // inflated.
            TemplateData templateData = adResponse != null ? adResponse.getTemplateData() : null;
            imageState.callback = callback;
            imageState.adData = templateData;

            if (templateData != null)
                templateData.getCouponCode();

            rootView = LayoutInflater.from(endCardContainer.getContext())
                    .inflate(R.layout.layout_zm_endcard_land_2601, endCardContainer, true);

            // Order matters: the views must be found before the weights, gradient and text are
            // applied, and the image load starts last so its callbacks find the views assigned.
            findViews();
            adjustLayoutWeights();
            fillGradientBackground();
            imageState.fillViews(
                    priceView,
                    savePriceView,
                    soldCountView,
                    titleView,
                    ctaButton,
                    rootView);
            imageState.loadMainImage(imageCallback);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [EndCardLand2601Layer] init Failed: ", e));
        }
    }

    @Override
    public void setEndCardListener(EndCardEventHandler listener) {
        // With a null listener nothing is bound at all, whereas the default templates bind
        // handlers that do nothing.
        if (listener != null) {
            try {
                bindAreaClick(ctaContainer, "endcard_cta_view",
                        (clickEvent, clickSource) -> listener.onSecondaryClick(clickEvent, clickSource));
                bindCtaClick(ctaButton, (clickEvent, clickSource) -> listener.onSecondaryClick(clickEvent, clickSource));
                bindAreaClick(rootContainer, "endcard_root_view",
                        (clickEvent, clickSource) -> listener.onClick(clickEvent, clickSource));
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void dispose() {
        try {
            // The delegate is destroyed before the views are dropped. The nulling sits inside the
            // try, so an exception here leaves the view fields set.
            imageState.destroy();
            release();

            if (blurBackground != null)
                blurBackground.setImageDrawable(null);

            if (mainImage != null)
                mainImage.setImageDrawable(null);

            rootContainer = null;
            blurBackground = null;
            ctaContainer = null;
            mainImageContainer = null;
            mainImage = null;
            infoContainer = null;
            ctaButton = null;
            titleView = null;
            priceView = null;
            savePriceView = null;
            soldCountView = null;
            rootView = null;

        } catch (Exception ignored) {
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public boolean isMainImage() {
        return state == 0;
    }

    @Override
    public boolean isActive() {
        // Reports the card inactive once the delegate's destroyed flag is set.
        return !imageState.destroyed.get();
    }

    public void fillGradientBackground() {
        try {
            // Runs at render and again from the controller's fallback; it does nothing once the
            // delegate is destroyed.
            if (imageState.destroyed.get() || blurBackground == null)
                return;
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.parseColor("#1A1A1A"), Color.parseColor("#333333")});
            blurBackground.setImageDrawable(gradient);
            blurBackground.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    public void adjustLayoutWeights() {
        try {
            // Fallback arrangement: the image container is hidden and the CTA area gets weight 4;
            // showImageState raises that weight to 8 when an image is shown.
            if (mainImageContainer != null)
                mainImageContainer.setVisibility(View.GONE);

            if (ctaContainer != null) {
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) ctaContainer.getLayoutParams();
                // The cast assumes the CTA container sits in a LinearLayout; other layout params
                // would throw ClassCastException, which is caught and ignored.
                if (params != null) {
                    params.weight = 4f;
                    ctaContainer.setLayoutParams(params);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void findViews() {
        try {
            if (rootView == null)
                return;

            rootContainer = rootView.findViewById(R.id.endcard_root_view);
            ctaContainer = rootView.findViewById(R.id.endcard_cta_view);
            blurBackground = rootView.findViewById(R.id.blur_background);
            mainImageContainer = rootView.findViewById(R.id.main_image_container);
            mainImage = rootView.findViewById(R.id.main_image);
            ImageView couponIconView = rootView.findViewById(R.id.coupon_icon);
            infoContainer = rootView.findViewById(R.id.info_container);
            ctaButton = rootView.findViewById(R.id.endcard_cta_button);
            titleView = rootView.findViewById(R.id.zm_template_title);
            priceView = rootView.findViewById(R.id.zm_ad_price);
            savePriceView = rootView.findViewById(R.id.zm_ad_save_price);
            soldCountView = rootView.findViewById(R.id.zm_ad_sold_count_display);
            if (mainImage != null) {
                // The corner radius is 12dp converted to pixels, for example 24px at density 2.0,
                // and clipping to the outline rounds the drawn bitmap.
                float density = mainImage.getResources().getDisplayMetrics().density;
                float radiusPx = density * 12f;
                RoundedCornerOutlineProvider outlineProvider = new RoundedCornerOutlineProvider(radiusPx);
                mainImage.setOutlineProvider(outlineProvider);
                mainImage.setClipToOutline(true);
            }

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [EndCardLand2601Layer] findViews Failed: ", e));
        }
    }
}
