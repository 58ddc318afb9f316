/*
 * Rounds the view through its outline rather than by redrawing the image: the radius is converted
 * from dp to pixels for the outline provider, and clipping follows the outline.
 */
package com.vallania.sdk.utils.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vallania.sdk.base.common.util.Dips;
import com.vallania.sdk.flow.components.video.template.RoundedCornerOutlineProvider;

/** An ImageView clipped to rounded corners. */
public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The corners' radius in dp. */
    public void setCornerRadius(float radiusDp) {
        setOutlineProvider(new RoundedCornerOutlineProvider(Dips.dpToPx(radiusDp)));
        // A radius of zero or less switches clipping off, although the provider is still replaced.
        setClipToOutline(radiusDp > 0);
    }
}
