/*
 * Picks template 1209's portrait or landscape layout and binds only a rounded app icon and the
 * shared CTA views, with no container radii or count fields.
 */
package com.vallania.sdk.flow.components.video.template;

import android.content.res.Configuration;
import android.view.View;

import com.vallania.sdk.R;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.utils.weight.RoundedImageView;

/**
 * Template 1209 交互层（竖屏/横屏布局）。
 * 特点：圆角 Icon + CTA
 */
public final class Template1209Layer extends BaseTemplateLayer {

    @Override
    public final int getLayoutId(int orientation) {
        // Any non-landscape orientation uses the portrait layout.
        return (orientation == Configuration.ORIENTATION_LANDSCAPE)
                ? R.layout.layout_zm_template_1209_landscape
                : R.layout.layout_zm_template_1209;
    }

    @Override
    public final void bindData(View root, FullscreenContainerInitConfig config) {
        FullscreenContainerInitConfig.CtaConfig cta = config.ctaConfig;

        // App Icon（圆角 23）
        final RoundedImageView ri = root.findViewById(R.id.app_icon);
        // A null ctaConfig skips the icon but is still handed to CtaBinder.
        if (ri != null
                && cta != null) {
            ri.setCornerRadius(23);
            loadImage(ri, cta.iconUrl);
        }

        // 绑定 CTA 相关视图
        CtaBinder.bind(root, cta);
    }
}
