package com.vallania.sdk.flow.components.video.template;

import android.content.res.Configuration;
import android.view.View;

import com.vallania.sdk.R;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;

/**
 * Template 1204 layer implementation
 * Supports both portrait and landscape orientations via a separate landscape layout
 */
public final class Template1204Layer extends BaseTemplateLayer {

    @Override
    public final int getLayoutId(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE
                ? R.layout.layout_zm_template_1204_landscape
                : R.layout.layout_zm_template_1204;
    }

    @Override
    public final void bindData(View playerView, FullscreenContainerInitConfig initConfig) {
        // Business field rendering can be implemented here.
    }
}
