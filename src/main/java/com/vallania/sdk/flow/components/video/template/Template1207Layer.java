/*
 * Picks template 1207's portrait or landscape layout and fills it from the CTA config. It binds a
 * rounded icon, video container radii that differ by orientation, a download subtitle, and the
 * rating, download and review counts. config itself must be non-null. A null ctaConfig leaves
 * these data views untouched but is still passed to CtaBinder.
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
 * Template 1207 交互层（竖屏/横屏布局）。
 * 特点：圆角视频容器 + Icon + App信息
 */
public final class Template1207Layer extends BaseTemplateLayer {

    /** App subtitle / 下载文案 */
    public TextView subtitleView;

    @Override
    public final int getLayoutId(int orientation) {
        // Any orientation other than landscape, including undefined, uses the portrait layout.
        return (orientation == Configuration.ORIENTATION_LANDSCAPE)
                ? R.layout.layout_zm_template_1207_landscape
                : R.layout.layout_zm_template_1207;
    }

    /**
     * 绑定模板数据到视图。
     * 包括 Icon 加载、视频容器圆角设置、Subtitle 下载文案和评分/下载/评论数量显示。
     */
    @Override
    public final void bindData(View root, FullscreenContainerInitConfig config) {
        FullscreenContainerInitConfig.CtaConfig cta = config.ctaConfig;

        // App Icon
        final RoundedImageView icon = root.findViewById(R.id.app_icon);
        if (icon != null
                && cta != null) {
            icon.setCornerRadius(20);
            loadImage(icon, cta.iconUrl);
        }

        // 视频容器圆角（横竖屏不同）
        final RoundedFrameLayout flVideo = root.findViewById(R.id.fl_video);
        if (flVideo != null) {
            // landscape is state inherited from the base layer; the two radius arguments swap
            // between orientations.
            if (landscape) {
                flVideo.setCornerRadii(0, 20);
            } else {
                flVideo.setCornerRadii(20, 0);
            }
        }

        // Subtitle - 下载文案
        subtitleView = root.findViewById(R.id.app_subtitle);
        
        // 绑定 CTA 相关视图
        CtaBinder.bind(root, cta);

        // Subtitle 显示下载量
        if (cta != null && subtitleView != null) {
            // The subtitle comes from the vallania_user_download string resource, formatted with
            // downloadCount as its argument.
            if (subtitleView.getContext() != null) {
                subtitleView.setText(
                    subtitleView.getContext().getString(R.string.vallania_user_download, cta.downloadCount)
                );
            }
        }

        // App Rating
        final TextView tvAppRating = root.findViewById(R.id.tvAppRating);
        if (tvAppRating != null && cta != null) {
            // String.valueOf prints the rating as stored, with no rounding or formatting.
            tvAppRating.setText(String.valueOf(cta.rating));
        }

        // Download Count
        final TextView tvDownloadCount = root.findViewById(R.id.tvDownloadCount);
        if (tvDownloadCount != null && cta != null) {
            // Counts get a "+" suffix, so a downloadCount of 5000 shows "5000+"; reviews use the
            // same pattern.
            tvDownloadCount.setText(cta.downloadCount + "+");
        }

        // User Reviews
        final TextView tvUserReviews = root.findViewById(R.id.tvUserReviews);
        if (tvUserReviews != null && cta != null) {
            tvUserReviews.setText(cta.reviewCount + "+");
        }
    }
}
