/*
 * Picks template 1208's portrait or landscape layout and binds a rounded app icon, the rating, the
 * download and review counts, and the shared CTA views. Unlike 1207, it sets video container radii
 * only in landscape and leaves the portrait container as the layout defines it.
 */
package com.vallania.sdk.flow.components.video.template;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.utils.weight.RoundedFrameLayout;
import com.vallania.sdk.utils.weight.RoundedImageView;

/**
 * Template 1208 交互层。
 */
public final class Template1208Layer extends BaseTemplateLayer {

    @Override
    public final int getLayoutId(int orientation) {
        // Non-landscape orientations fall back to the portrait layout.
        return (orientation == Configuration.ORIENTATION_LANDSCAPE)
                ? R.layout.layout_zm_template_1208_landscape
                : R.layout.layout_zm_template_1208;
    }

    @Override
    public final void bindData(View root, FullscreenContainerInitConfig config) {
        FullscreenContainerInitConfig.CtaConfig cta = config.ctaConfig;

        // App Icon
        final RoundedImageView ri = root.findViewById(R.id.app_icon);
        if (ri != null
                && cta != null) {
            // The icon corner radius is 12 here, against 20 in 1207 and 23 in 1209.
            ri.setCornerRadius(12);
            loadImage(ri, cta.iconUrl);
        }

        // 横屏时视频容器自定义圆角
        final RoundedFrameLayout rfl = root.findViewById(R.id.fl_video);
        if (rfl != null && landscape) {
            rfl.setCornerRadii(0, 20);
        }

        // 绑定 CTA 相关视图
        CtaBinder.bind(root, cta);

        // App 评分 TextView
        if (cta != null) {
            // All three text views depend on cta, so one null check above covers them. A
            // reviewCount of 120 shows "120+".
            final TextView tvAppRating = root.findViewById(R.id.tvAppRating);
            if (tvAppRating != null) {
                tvAppRating.setText(String.valueOf(cta.rating));
            }

            // 下载量 TextView
            final TextView tvDownloadCount = root.findViewById(R.id.tvDownloadCount);
            if (tvDownloadCount != null) {
                tvDownloadCount.setText(cta.downloadCount + "+");
            }

            // 用户评论数 TextView
            final TextView tvUserReviews = root.findViewById(R.id.tvUserReviews);
            if (tvUserReviews != null) {
                tvUserReviews.setText(cta.reviewCount + "+");
            }
        }
    }
}
