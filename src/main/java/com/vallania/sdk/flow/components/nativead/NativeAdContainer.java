package com.vallania.sdk.flow.components.nativead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallania.sdk.base.common.view.DisclaimerView;
import com.vallania.sdk.flow.components.IAdContainer;
import com.vallania.sdk.flow.components.helper.AdViewUtils;

import java.util.List;

/**
 * The views of a native image ad: its inflated layout, which goes into the host's media view, and
 * the host's clickable views.
 */
public final class NativeAdContainer implements IAdContainer {
    public View rootView;
    public ImageView imageView;
    public View placeholderView;
    public DisclaimerView disclaimerView;
    public List<View> clickableViews;

    /** A click on the image or on a clickable view of the host is a click on the ad. */
    public void setupClickListeners(View.OnClickListener listener) {
        if (clickableViews != null) {
            for (View view : clickableViews) {
                if (view != null) {
                    view.setOnClickListener(listener);
                }
            }
        }
        AdViewUtils.bindClickListener(listener, imageView);
    }

    @Override
    public void destroy() {
        if (clickableViews != null) {
            for (View view : clickableViews) {
                if (view != null) {
                    view.setOnClickListener(null);
                }
            }
        }
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
