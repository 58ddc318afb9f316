/*
 * Holds a native ad's container view group, media view and list of clickable views in final fields
 * set once by the constructor.
 */
package com.vallania.sdk.flow.components.nativead;

import android.view.View;
import android.view.ViewGroup;

import com.vallania.sdk.ads.nativead.MediaView;

import java.util.List;

public final class NativeViewBundle {
    public final ViewGroup container;
    public final MediaView mediaView;
    public final List<View> clickableViews;

    public NativeViewBundle(ViewGroup container, MediaView mediaView, List<View> clickableViews) {
        this.container = container;
        this.mediaView = mediaView;
        this.clickableViews = clickableViews;
    }
}
