/*
 * Receives image-loading results for EndCardLand2601Layer and switches its layout by writing the
 * layer's public fields. showImageState moves to the image arrangement using the delegate's main
 * bitmap, and showFallback returns to the text-only arrangement. The background methods set either
 * a supplied blurred bitmap or the gradient, and the arrangement changes check the delegate's
 * destroyed flag first.
 */
package com.vallania.sdk.flow.components.endcard.template;

import com.vallania.sdk.base.common.LogMessages;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vallania.sdk.base.common.logging.VallaniaLog;

public final class ImageStateController implements EndCardImageCallback {

    public final EndCardLand2601Layer layer;

    public ImageStateController(EndCardLand2601Layer layer) {
        this.layer = layer;
    }

    @Override
    public void showBlurBackground(Bitmap blurredBackground) {
        // Does not check the destroyed flag; once dispose has dropped the view, only this null
        // check guards the call.
        if (layer.blurBackground != null) {
            layer.blurBackground.setImageBitmap(blurredBackground);
            layer.blurBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showImageState() {
        try {
            if (layer.imageState.destroyed.get())
                return;
            layer.state = 0;

            if (layer.ctaContainer != null) {
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) layer.ctaContainer.getLayoutParams();
                if (params != null) {
                    params.weight = 8f;
                    layer.ctaContainer.setLayoutParams(params);
                }
            }

            if (layer.mainImageContainer != null)
                layer.mainImageContainer.setVisibility(View.VISIBLE);

            if (layer.mainImage != null) {
                // With a null bitmap the image container is still shown, but the image view keeps
                // its previous content.
                Bitmap mainBitmap = layer.imageState.mainBitmap;
                if (mainBitmap != null) {
                    layer.mainImage.setImageBitmap(mainBitmap);
                    layer.mainImage.setVisibility(View.VISIBLE);
                }
            }

            if (layer.infoContainer != null) {
                layer.infoContainer.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams infoLp = layer.infoContainer.getLayoutParams();
                // Only LinearLayout params get the weight; other parent types are left untouched,
                // unlike the CTA container, which is cast directly.
                if (infoLp instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) infoLp).weight = 1f;
                    layer.infoContainer.setLayoutParams(infoLp);
                }
            }

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [EndCardLand2601Layer] showWithImageState Failed: ", e));
        }
    }

    @Override
    public void showFallback() {
        try {
            if (!layer.imageState.destroyed.get()) {
                layer.state = 1;
                layer.adjustLayoutWeights();
                if (layer.infoContainer != null)
                    layer.infoContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
        // Sits outside the try, so the gradient is applied even if the layout changes fail;
        // fillGradientBackground checks the destroyed flag itself.
        layer.fillGradientBackground();
    }

    @Override
    public void showGradientBackground() {
        layer.fillGradientBackground();
    }
}
