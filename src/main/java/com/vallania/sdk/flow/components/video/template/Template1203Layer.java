/*
 * Fills a commerce card with a product image, price, saving, title and CTA text from the init
 * config's TemplateData, then hands that data to AccessoryBinder. One layout is used for every
 * orientation. A null TemplateData hides the card. The accessory step sits outside the field try
 * block and runs in every case, so a failure while filling fields is logged without skipping it.
 */
package com.vallania.sdk.flow.components.video.template;

import com.vallania.sdk.base.common.LogMessages;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.bean.TemplateData;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.utils.weight.PriceTextView;
import com.vallania.sdk.utils.weight.RoundedImageView;

/**
 * Template 1203 - Commerce Card
 * Product image, price, title and CTA button
 */
public final class Template1203Layer extends BaseTemplateLayer {

    /**
     * CTA button found on the last bind that had data; it is left unchanged when data is null.
     */
    public TextView ctaButton;

    @Override
    public final int getLayoutId(int orientation) {
        // Orientation is ignored.
        return R.layout.layout_zm_template_1203;
    }

    @Override
    public final void bindData(View playerView, FullscreenContainerInitConfig initConfig) {
        TemplateData data = initConfig.templateData;

        if (playerView != null) {
            try {
                if (data == null) {
                    View card = playerView.findViewById(R.id.cta_card);
                    if (card != null) card.setVisibility(View.GONE);
                } else if (playerView.getContext() != null) {

                    // Main image
                    RoundedImageView img = playerView.findViewById(R.id.templateImage);
                    // loadImage runs even for an empty URL, and in that case the base class shows
                    // its placeholder image instead of downloading.
                    if (img != null) {
                        img.setCornerRadius(4);
                        loadImage(img, data.getImageUrl());
                    }

                    // Price
                    PriceTextView priceView = playerView.findViewById(R.id.tvPrice);
                    // Price and symbol are set only when non-empty, while the sizes always apply;
                    // unlike templates 1201 and 1202, no color is set here. invalidate redraws the
                    // view with the new values.
                    if (priceView != null) {
                        if (!TextUtils.isEmpty(data.getPrice())) {
                            priceView.setPrice(data.getPrice());
                        }
                        priceView.setPriceSize(20f);
                        if (!TextUtils.isEmpty(data.getCurrency())) {
                            priceView.setSymbol(data.getCurrency());
                        }
                        priceView.setSymbolSize(14f);
                        priceView.invalidate();
                    }

                    // Save price
                    TextView saveText = playerView.findViewById(R.id.tvSavePrice);
                    if (saveText != null) {
                        // A non-empty saving is formatted with the currency and the saving into
                        // the save string resource; an empty one hides the line.
                        String save = TemplateUtils.calculateSaving(data.getPrice(), data.getOriginalPrice());
                        if (!TextUtils.isEmpty(save)) {
                            saveText.setText(String.format(
                                    playerView.getResources().getString(R.string.vallania_ad_template_save),
                                    data.getCurrency(), save));
                        } else {
                            saveText.setVisibility(View.GONE);
                        }
                    }

                    // Title
                    TextView title = playerView.findViewById(R.id.templateTitle);
                    // An empty title or CTA text keeps the layout's own text.
                    if (title != null && !TextUtils.isEmpty(data.getTitle())) {
                        title.setText(data.getTitle());
                    }

                    // CTA button
                    ctaButton = playerView.findViewById(R.id.cta_button);
                    if (ctaButton != null && !TextUtils.isEmpty(data.getCtaText())) {
                        ctaButton.setText(data.getCtaText());
                    }
                }

            } catch (Exception e) {
                // Only exceptions are caught here, so errors leave the method without reaching the
                // accessory step.
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [Template1203Layer] bindTemplateFields Failed: ", e));
            }
        }

        // Bind accessory
        try {
            if (playerView != null) {
                android.widget.FrameLayout accessoryContainer = playerView.findViewById(R.id.accessory);
                if (accessoryContainer != null) {
                    // Receives null data when the card was hidden above.
                    AccessoryBinder.bind(accessoryContainer, data);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
