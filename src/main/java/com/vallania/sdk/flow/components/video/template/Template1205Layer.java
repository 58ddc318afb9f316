package com.vallania.sdk.flow.components.video.template;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.utils.weight.RoundedImageView;

/**
 * Template 1205 - Device Mockup
 * <p>
 * Keeps the CTA banner anchored below the video header.
 * Supports both portrait and landscape orientations via a separate landscape layout.
 */
public final class Template1205Layer extends BaseTemplateLayer {

    public View headerView;
    public View ctaBanner;
    public android.view.View.OnLayoutChangeListener headerLayoutListener;

    @Override
    public final int getLayoutId(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE
                ? R.layout.layout_zm_template_1205_landscape
                : R.layout.layout_zm_template_1205;
    }

    @Override
    public final void release() {
        try {
            if (headerView != null && headerLayoutListener != null) {
                headerView.removeOnLayoutChangeListener(headerLayoutListener);
            }
        } catch (Throwable ignored) {
        }
        headerLayoutListener = null;
        headerView = null;
        ctaBanner = null;
        super.release();
    }

    @Override
    public final void bindData(View playerView, FullscreenContainerInitConfig initConfig) {
        FullscreenContainerInitConfig.CtaConfig cta = initConfig.ctaConfig;

        // Load app icon
        RoundedImageView appIcon = playerView.findViewById(R.id.app_icon);
        if (appIcon != null && cta != null) {
            appIcon.setCornerRadius(12);
            loadImage(appIcon, cta.iconUrl);
        }

        // Bind CTA banner
        CtaBinder.bind(playerView, cta);

        // Anchor cta_banner below video_header by updating its topMargin on header layout changes.
        anchorCtaBannerBelowHeader(playerView);
    }

    /**
     * Sets cta_banner's topMargin = video_header.getBottom() whenever the header's vertical bounds change,
     * so the CTA card visually stays just below the video.
     */
    public final void anchorCtaBannerBelowHeader(View root) {
        try {
            View header = root.findViewById(R.id.video_header_view);
            View banner = root.findViewById(R.id.cta_banner);
            if (header == null || banner == null) return;
            headerView = header;
            ctaBanner = banner;

            final int offset = (int) (0 * root.getResources().getDisplayMetrics().density);
            headerLayoutListener = (v, l, t, r, b, ol, ot, or, ob) -> {
                // Only react when the header's top or bottom changes.
                if (t == ot && b == ob) return;
                setTopMargin(ctaBanner, b, offset);
            };
            header.addOnLayoutChangeListener(headerLayoutListener);
            // Initial anchoring if the header is already laid out.
            if (header.getBottom() > 0) {
                setTopMargin(banner, header.getBottom(), offset);
            }
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [Template1205Layer] anchorCtaBannerBelowHeader Failed: ", t));
        }
    }

    /**
     * Sets view's topMargin to {@code headerBottom + offset}, only if different.
     * Prevents relayout storms when onLayoutChange fires for unrelated reasons.
     */
    public static void setTopMargin(View view, int headerBottom, int offset) {
        if (view == null) return;
        try {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (!(lp instanceof ViewGroup.MarginLayoutParams)) return;
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            int desired = headerBottom + offset;
            if (mlp.topMargin != desired) {
                mlp.topMargin = desired;
                view.setLayoutParams(mlp);
            }
        } catch (Throwable ignored) {
        }
    }
}
