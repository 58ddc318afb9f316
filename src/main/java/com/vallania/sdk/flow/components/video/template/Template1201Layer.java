/*
 * Fills a portrait-only product card from the TemplateData carried in the init config, then hands
 * the same data to AccessoryBinder for the accessory slot. The base class's init inflates the
 * single layout into the container, and bindData is expected afterwards with a view tree that
 * holds the card's ids. A null TemplateData hides the card, but the accessory step still runs and
 * receives null. Failures while filling fields are logged and do not stop the accessory step,
 * whose own failures are dropped silently.
 */
package com.vallania.sdk.flow.components.video.template;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.bean.TemplateData;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.utils.weight.PriceTextView;

/**
 * Template 1201 layer implementation
 * Portrait-only ecommerce template with product card
 */
public final class Template1201Layer extends BaseTemplateLayer {

    /**
     * CTA button found on the last bind that had data; it is left unchanged when data is null.
     */
    public TextView ctaButton;

    /**
     * The orientation argument is ignored, so init inflates this layout even when the config
     * reports landscape; the base class still records the landscape flag.
     */
    @Override
    public final int getLayoutId(int orientation) {
        // Portrait-only template, always use portrait layout
        return R.layout.layout_zm_template_1201;
    }

    @Override
    public final void bindData(View playerView, FullscreenContainerInitConfig initConfig) {
        TemplateData data = initConfig.templateData;

        // Each view lookup is null-checked, so a layout that lacks one id skips only that field.
        if (playerView != null) {
            try {
                if (data == null) {
                    View card = playerView.findViewById(R.id.cta_card);
                    if (card != null) card.setVisibility(View.GONE);
                } else {
                    Context ctx = playerView.getContext();
                    // Without a context the card keeps its inflated state, neither filled nor
                    // hidden.
                    if (ctx != null) {
                        // Look up views
                        PriceTextView priceView = playerView.findViewById(R.id.zm_ad_price);
                        TextView saveView = playerView.findViewById(R.id.zm_ad_save_price);
                        TextView soldView = playerView.findViewById(R.id.zm_ad_sold_count_display);
                        TextView titleView = playerView.findViewById(R.id.zm_template_title);
                        ctaButton = playerView.findViewById(R.id.cta_button);
                        // Set theme color (template uses fixed color)
                        int themeColor = ctx.getResources().getColor(R.color.zm_template_theme_color);

                        // Symbol and price both take the theme color, with the symbol at 14 and
                        // the price at 24, so the price reads larger than its currency sign.
                        if (priceView != null) {
                            priceView.setSymbol(data.getCurrency());
                            priceView.setSymbolSize(14f);
                            priceView.setSymbolColor(themeColor);
                            priceView.setPrice(data.getPrice());
                            priceView.setPriceColor(themeColor);
                            priceView.setPriceSize(24f);
                        }

                        if (saveView != null) {
                            // A non-empty saving is formatted into the save string resource with
                            // the currency first and the saving second; an empty one hides the
                            // line instead.
                            String save = TemplateUtils.calculateSaving(data.getPrice(), data.getOriginalPrice());
                            if (!TextUtils.isEmpty(save)) {
                                saveView.setText(String.format(
                                        ctx.getResources().getString(R.string.vallania_ad_template_save),
                                        data.getCurrency(), save));
                            } else {
                                saveView.setVisibility(View.GONE);
                            }
                        }

                        if (soldView != null) {
                            soldView.setText(data.getSoldCountDisplay());
                        }

                        if (titleView != null) {
                            titleView.setText(data.getTitle());
                        }
                        // Set CTA button text
                        if (ctaButton != null) {
                            ctaButton.setText(data.getCtaText());
                        }

                        // The callback is null, so no view here is filled from this download.
                        FileDownloadManager.downloadFile(data.getImageUrl(), null);
                    }
                }
            } catch (Throwable t) {
                // Catching Throwable covers errors as well as exceptions, so the accessory step
                // below still runs.
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [Template1201Layer] bindTemplateFields Failed: ", t));
            }
        }

        // Bind accessory
        try {
            if (playerView != null) {
                android.widget.FrameLayout accessoryContainer = playerView.findViewById(R.id.accessory);
                if (accessoryContainer != null) {
                    // data is null here when the card was hidden above.
                    AccessoryBinder.bind(accessoryContainer, data);
                }
            }
        } catch (Exception ignored) {
        }
    }
}
