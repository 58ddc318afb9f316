/*
 * Fills a portrait-only product card with a title, price, saving, sold count, an optional coupon
 * or watching-ad line and a rounded main image, all read from the init config's TemplateData. The
 * main image is capped at 40% of the root view's height and never more than 360dp, and a
 * layout-change listener on the root keeps that cap current as the root resizes. The listener and
 * the root it sits on are held in fields so that a later bind or release can detach it, and
 * release does so before the base class cancels the shared image download. A null TemplateData
 * hides the card and ends the bind.
 */
package com.vallania.sdk.flow.components.video.template;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.bean.TemplateData;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.utils.weight.PriceTextView;

/**
 * Template 1202 layer implementation
 * Portrait-only ecommerce template with rounded product image
 */
public final class Template1202Layer extends BaseTemplateLayer {

    /**
     * Listener currently attached to mLayoutRoot; it captures the main ImageView and this layer,
     * so it has to be removed from that root before both fields are cleared.
     */
    public android.view.View.OnLayoutChangeListener mLayoutListener;
    /**
     * CTA button found on the last bind that had data.
     */
    public TextView ctaButton;
    /**
     * View the listener was added to, kept so the listener can be removed from that same view.
     */
    public android.view.View mLayoutRoot;

    /** Main image container, made visible when a main image URL is present */
    public android.widget.FrameLayout mainImageContainer;

    /**
     * Orientation is ignored; one layout serves both.
     */
    @Override
    public final int getLayoutId(int orientation) {
        // Portrait-only template
        return R.layout.layout_zm_template_1202;
    }

    @Override
    public final void release() {
        // Detaching first stops later layouts of the root from resizing the image of a released
        // layer; removal errors are swallowed so release always reaches the base cleanup.
        if (mLayoutRoot != null && mLayoutListener != null) {
            try {
                mLayoutRoot.removeOnLayoutChangeListener(mLayoutListener);
            } catch (Throwable ignored) {}
        }
        mLayoutRoot = null;
        mLayoutListener = null;
        super.release();
    }

    @Override
    public final void bindData(View playerView, FullscreenContainerInitConfig initConfig) {
        TemplateData data = initConfig.templateData;

        if (playerView != null) {
            try {
                if (data == null) {
                    android.view.View card = playerView.findViewById(R.id.cta_card);
                    if (card != null) card.setVisibility(View.GONE);
                    // This class has no accessory step, so returning here ends the whole bind.
                    return;
                } else {
                    android.content.Context ctx = playerView.getContext();
                    // Without a context nothing is filled and the card keeps its inflated state.
                    if (ctx == null) return;

                    int themeColor = ctx.getResources().getColor(R.color.zm_template_theme_color);

                    // 1. Title
                    TextView titleText = playerView.findViewById(R.id.zm_template_title);
                    // An empty title keeps the layout's own text.
                    if (titleText != null && !TextUtils.isEmpty(data.getTitle())) {
                        titleText.setText(data.getTitle());
                    }

                    // 3. Price (currency before price, style matching Template 1201)
                    PriceTextView priceText = playerView.findViewById(R.id.zm_ad_price);
                    // Symbol and price are set only when non-empty, but the sizes and theme color
                    // always apply; invalidate then redraws the custom view with the new values.
                    if (priceText != null) {
                        if (!TextUtils.isEmpty(data.getCurrency())) {
                            priceText.setSymbol(data.getCurrency());
                        }
                        priceText.setSymbolSize(14f);
                        priceText.setSymbolColor(themeColor);
                        if (!TextUtils.isEmpty(data.getPrice())) {
                            priceText.setPrice(data.getPrice());
                        }
                        priceText.setPriceColor(themeColor);
                        priceText.setPriceSize(24f);
                        priceText.invalidate();
                    }

                    // 4. Save price
                    TextView saveText = playerView.findViewById(R.id.zm_ad_save_price);
                    if (saveText != null) {
                        // A non-empty saving is formatted with the currency and the saving into
                        // the save string resource; an empty one hides the line.
                        String save = TemplateUtils.calculateSaving(data.getPrice(), data.getOriginalPrice());
                        if (!TextUtils.isEmpty(save)) {
                            saveText.setText(String.format(
                                    ctx.getResources().getString(R.string.vallania_ad_template_save),
                                    data.getCurrency(), save));
                        } else {
                            saveText.setVisibility(View.GONE);
                        }
                    }

                    // 5. Sold count
                    TextView soldCountText = playerView.findViewById(R.id.zm_ad_sold_count_display);
                    // An empty sold count hides the line instead of showing blank text.
                    if (soldCountText != null) {
                        String soldCountDisplay = data.getSoldCountDisplay();
                        if (!TextUtils.isEmpty(soldCountDisplay)) {
                            soldCountText.setText(soldCountDisplay);
                        } else {
                            soldCountText.setVisibility(View.GONE);
                        }
                    }

                    // 6. Coupon section
                    LinearLayout couponContainer = playerView.findViewById(R.id.coupon_container);
                    // Accessory type 2 selects the coupon row. A non-empty coupon code shows the
                    // container, and a positive discount from TemplateUtils becomes text such as
                    // "15% off". With an empty code, the container keeps the visibility the layout
                    // gives it. Any other type hides the container.
                    if (data.getAccessoryType() == 2) {
                        TextView couponDesc = playerView.findViewById(R.id.coupon_desc);
                        String couponCode = data.getCouponCode();
                        if (!TextUtils.isEmpty(couponCode)) {
                            if (couponContainer != null) couponContainer.setVisibility(View.VISIBLE);
                            if (couponDesc != null) {
                                int discount = TemplateUtils.couponDiscount(data);
                                if (discount > 0) {
                                    couponDesc.setText(discount + "% off");
                                }
                            }
                        }
                    } else {
                        if (couponContainer != null) couponContainer.setVisibility(View.GONE);
                    }

                    // 7. Watching ad text
                    TextView watchingText = playerView.findViewById(R.id.zm_watching_ad_text);
                    // Accessory type 1 shows the watching-ad line with text built by
                    // TemplateUtils, and any other type hides it. As a result, at most one of the
                    // coupon row and the watching line is made visible here.
                    if (data.getAccessoryType() == 1) {
                        if (watchingText != null) {
                            watchingText.setText(TemplateUtils.watchingText(data.getWatchingAdText()));
                            watchingText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (watchingText != null) watchingText.setVisibility(View.GONE);
                    }

                    // 9. Main image
                    mainImageContainer = playerView.findViewById(R.id.main_image_container);
                    ImageView mainImage = playerView.findViewById(R.id.main_image);
                    // With an empty image URL the container and image stay as inflated.
                    if (mainImage != null && !TextUtils.isEmpty(data.getImageUrl())) {
                        if (mainImageContainer != null) mainImageContainer.setVisibility(View.VISIBLE);
                        // This runs on every bind that has an image and replaces any listener left
                        // from an earlier bind.
                        limitImageHeight(playerView, mainImage);
                        // The corner radius is 12dp converted to pixels; at density 3 that is
                        // 36px. Clipping to the outline makes the rounded corners cut the drawn
                        // bitmap.
                        float radius = 12f * ctx.getResources().getDisplayMetrics().density;
                        mainImage.setOutlineProvider(new RoundedCornerOutlineProvider(radius));
                        mainImage.setClipToOutline(true);
                        loadImage(mainImage, data.getImageUrl());
                    }

                    // 10. CTA button
                    ctaButton = playerView.findViewById(R.id.cta_button);
                    // An empty CTA text falls back to a fixed label.
                    if (ctaButton != null) {
                        String ctaText = data.getCtaText();
                        if (TextUtils.isEmpty(ctaText)) {
                            ctaText = "View More";
                        }
                        ctaButton.setText(ctaText);
                    }
                }
            } catch (Throwable t) {
                // Throwable is caught so that errors, not only exceptions, are logged rather than
                // thrown out of bind.
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [Template1202Layer] bindTemplateFields Failed: ", t));
            }
        }
    }

    /**
     * Limit image height to 40% of root view height.
     * Idempotent: removes previous listener before adding new one.
     */
    public final void limitImageHeight(View root, ImageView img) {
        // Remove previous listener to prevent stacking
        if (mLayoutRoot != null && mLayoutListener != null) {
            // Removing any earlier listener first keeps repeated binds from stacking listeners on
            // the same root.
            try { mLayoutRoot.removeOnLayoutChangeListener(mLayoutListener); } catch (Throwable ignored) {}
        }
        mLayoutRoot = null;
        mLayoutListener = null;

        // A root that has already been measured gets its cap at once; a height of 0 means it has
        // not been laid out yet, and the listener applies the cap on the first layout.
        int cachedRootHeight = root.getHeight();
        if (cachedRootHeight > 0) {
            applyImageMaxHeight(root, img, cachedRootHeight);
        }

        // The lambda holds img and this layer, which is why release must detach it.
        mLayoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onLayoutChanged(img, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        root.addOnLayoutChangeListener(mLayoutListener);
        // Stored only after the listener is added, so release and the next call detach exactly
        // what is attached.
        mLayoutRoot = root;
    }

    /**
     * Layout change callback for image height adjustment (only react to height changes).
     */
    public final void onLayoutChanged(ImageView img, View v,
                                  int left, int top, int right, int bottom,
                                  int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only height matters here: a change to width alone, or a layout at height 0, leaves the
        // cap as it is. For example, a change from 0 to 2000 applies the cap, while 2000 to 2000
        // does nothing.
        int newHeight = bottom - top;
        int oldHeight = oldBottom - oldTop;
        if (newHeight > 0 && newHeight != oldHeight) {
            applyImageMaxHeight(v, img, newHeight);
        }
    }

    /**
     * Compute and apply image maxHeight (pure calculation, no listener side effects).
     * Caps at 360dp.
     */
    private static void applyImageMaxHeight(View root, ImageView img, int rootHeight) {
        // Example at density 3 with a 2000px root: the cap is 1080px and 40% is 800, so maxHeight
        // becomes 800; a 3000px root gives 1200, which is clamped to 1080.
        float density = root.getContext().getResources().getDisplayMetrics().density;
        int maxHeightPx = (int) (360 * density + 0.5f);
        int desired = (int) (rootHeight * 0.40f + 0.5f);
        desired = Math.min(maxHeightPx, desired);
        // The result is never below 1; a 1px root gives 0.4 + 0.5 truncated to 0, which is raised
        // to 1.
        int newMax = Math.max(1, desired);
        // Skipping an unchanged value avoids a needless requestLayout on every root layout pass.
        if (img.getMaxHeight() != newMax) {
            img.setMaxHeight(newMax);
            img.requestLayout();
        }
    }
}
