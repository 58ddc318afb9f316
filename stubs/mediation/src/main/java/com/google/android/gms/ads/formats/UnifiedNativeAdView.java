package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' native ad view (see FullScreenContentCallback): the asset views
 * that the app registers, and their getters.
 */
public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View iconView;
    private View imageView;
    private View mediaView;
    private View priceView;
    private View starRatingView;
    private View storeView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public View getHeadlineView() { return headlineView; }
    public View getBodyView() { return bodyView; }
    public View getIconView() { return iconView; }
    public View getImageView() { return imageView; }
    public View getMediaView() { return mediaView; }
    public View getPriceView() { return priceView; }
    public View getStarRatingView() { return starRatingView; }
    public View getStoreView() { return storeView; }

    /**
     * These setters only keep the view, whereas Google Mobile Ads registers each asset view with
     * the native ad so that its clicks are tracked.
     */
    public void setHeadlineView(View view) { headlineView = view; }
    public void setBodyView(View view) { bodyView = view; }
    public void setIconView(View view) { iconView = view; }
    public void setImageView(View view) { imageView = view; }
    public void setMediaView(View view) { mediaView = view; }
    public void setPriceView(View view) { priceView = view; }
    public void setStarRatingView(View view) { starRatingView = view; }
    public void setStoreView(View view) { storeView = view; }
}
