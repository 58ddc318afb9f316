/*
 * Applies image pipeline results to an EndCardLayer. It switches between the layout with the main
 * image (imageState 0) and the fallback without it (imageState 2), and sets the background to the
 * blurred bitmap or the gradient. It reads the decoded bitmap directly from the layer's delegate,
 * so showImageState relies on onMainImageLoaded having stored it first.
 */
package com.vallania.sdk.flow.components.endcard.template;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import com.vallania.sdk.base.common.logging.VallaniaLog;

/**
 * EndCard 2601 模板的主图加载结果回调.
 * <p>
 * 根据主图加载及背景处理的结果调整 EndCardLayer 的布局与显示。
 */
public final class EndCardImageState implements EndCardImageCallback {

    public final EndCardLayer layer;

    public EndCardImageState(EndCardLayer layer) {
        super();
        this.layer = layer;
    }

    @Override
    public final void showFallback() {
        try {
            if (!layer.delegate.destroyed.get()) {
                layer.imageState = 2;
                layer.resetCtaLayout();
                if (layer.infoContainer != null) {
                    layer.infoContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (final Exception e1) {
        }
        layer.applyGradientBackground();
    }

    @Override
    public final void showBlurBackground(Bitmap blur) {
        // There is no destroyed check here; the delegate calls this only after its own destroyed
        // check.
        if (layer.blurBackground != null) {
            layer.blurBackground.setImageBitmap(blur);
            layer.blurBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void showImageState() {
        try {
            if (layer.delegate.destroyed.get()) {
                return;
            }
            layer.imageState = 0;
            final View x0 = layer.ctaView;
            if (x0 != null) {
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) x0.getLayoutParams();
                if (params != null) {
                    // Height 0 with weight 8 gives the CTA area a weighted share of the parent
                    // LinearLayout beside the now visible image container. This undoes the
                    // wrap-content setting from resetCtaLayout.
                    params.height = (int) 0;
                    params.weight = 8.0f;
                    layer.ctaView.setLayoutParams(params);
                }
            }
            if (layer.mainImageContainer != null) {
                layer.mainImageContainer.setVisibility(View.VISIBLE);
            }
            // 显示已解码的主图
            if (layer.mainImage != null) {
                Bitmap a = layer.delegate.mainBitmap;
                if (a != null) {
                    layer.mainImage.setImageBitmap(a);
                    layer.mainImage.setVisibility(View.VISIBLE);
                }
            }
            if (layer.infoContainer != null) {
                layer.infoContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e1) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCard 2601 Layer]" +
                    " showWithImageState Failed: " + e1);
        }

    }

    @Override
    public final void showGradientBackground() {
        layer.applyGradientBackground();
    }
}
