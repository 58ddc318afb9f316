/*
 * Template layer for the 2601 end card. render inflates the layout into the given container, finds
 * the views, starts in the no-image layout with a gradient background, fills the text through the
 * delegate, and finally starts the main image download. Image results come back through
 * imageCallback, which changes imageState and the layout. isActive and applyGradientBackground
 * follow the delegate's destroyed flag, so after dispose clicks and late results do nothing.
 * setEndCardListener binds the views that render found, so calling it before render binds nothing.
 */
package com.vallania.sdk.flow.components.endcard.template;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.AnimationUtils;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.TemplateData;
import com.vallania.sdk.flow.components.BaseFullscreenContainer;
import com.vallania.sdk.flow.components.endcard.EndCardEventHandler;
import com.vallania.sdk.flow.components.video.template.RoundedCornerOutlineProvider;
import com.vallania.sdk.flow.components.endcard.EndCardEventListener;
import com.vallania.sdk.utils.weight.PriceTextView;

/**
 * ----------------------------------------------------------------------
 * EndCard 2601 模板的 UI 层.
 * <p>
 * 负责布局加载、视图查找、背景与布局切换以及点击事件绑定，
 * 数据与图片处理交给 EndCardDelegate。
 * ----------------------------------------------------------------------
 */
public final class EndCardLayer extends BaseEndCardTemplate {

    public View rootView;         // 根视图 (endcard_root_view)

    public LinearLayout ctaView;         // CTA 区域

    public ImageView blurBackground;     // 背景图 (模糊图或渐变色)

    public View container;     // 加载出的模板布局

    public ImageView mainImage;          // 主图

    public LinearLayout infoContainer;  // 信息区

    public TextView ctaButton;           // CTA 按钮

    public PriceTextView priceView;           // 价格

    public TextView savePriceView;           // 节省金额

    public TextView soldCountView;       // 已售数量

    public TextView titleView;           // 标题

    public FrameLayout mainImageContainer;   // 主图容器

    public final EndCardDelegate delegate;

    /**
     * Starts at 0 even though render first shows the no-image layout, so isMainImage stays true
     * until a fallback arrives.
     */
    public int imageState = 0;   // 0 表示带主图的布局，2 表示无主图的兜底布局

    public final EndCardImageState imageCallback; // 主图加载结果回调

    public EndCardLayer() {
        this.delegate = new EndCardDelegate();
        // The callback receives this layer so it can reach the views and the delegate.
        this.imageCallback = new EndCardImageState(EndCardLayer.this);
    }


    /**
     * 释放资源.
     * <p>
     * 销毁 delegate、清理样式缓存、停止按钮动画并清空视图引用。
     */
    @Override
    public final void dispose() {
        try {
            // Destroying the delegate first sets the flag that turns pending image callbacks and
            // clicks into no-ops before the views are cleared.
            delegate.destroy();
            release();
            if (this.blurBackground != null) {
                // Drawables are detached from the views because the delegate has just recycled the
                // bitmaps they may show.
                this.blurBackground.setImageDrawable(null);
            }
            if (this.mainImage != null) {
                this.mainImage.setImageDrawable(null);
            }
            // Stopped before ctaButton is nulled below, while the reference is still valid.
            AnimationUtils.stopAnim(ctaButton);
            blurBackground = null;
            ctaView = null;
            mainImageContainer = null;
            mainImage = null;
            infoContainer = null;
            ctaButton = null;
            titleView = null;
            priceView = null;
            savePriceView = null;
            soldCountView = null;
            container = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * 加载模板布局并填充内容.
     * <p>
     * 先显示无主图布局与渐变背景，再异步下载主图。
     */
    @Override
    public final void render(final FrameLayout container, final BaseFullscreenContainer.ContainerCallback callback,
                             final AdResponse ad) {
        try {
            delegate.callback = callback;
            // A null response leaves adData null, so fillViews does nothing and loadMainImage
            // falls back.
            delegate.adData = ad != null ? ad.getTemplateData() : null;
            TemplateData data = delegate.adData;
            if (data != null) {
                data.getCouponCode();
            }
            // Because attachToRoot is true, inflate returns the passed container rather than the
            // template root; findViews searches inside it.
            this.container = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_zm_endcard_2601, container,
                    true);
            findViews();
            // The no-image layout and gradient are the starting state; a successful image load
            // switches to the image layout later.
            resetCtaLayout();
            applyGradientBackground();
            delegate.fillViews(priceView, savePriceView, soldCountView,
                    titleView, ctaButton, this.container);
            // Runs last because its callbacks use the views found and laid out above.
            delegate.loadMainImage(imageCallback);
        } catch (final Exception throwable) {
            // If inflate fails, container stays null, so getView returns null and applyStyle later
            // returns without styling.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCard 2601 Layer]" +
                    " init Failed: " + throwable);
        }
    }

    /**
     * 为模板的可点击区域绑定事件回调.
     * <p>
     * CTA 区域与 CTA 按钮回调 onSecondaryClick，根视图回调 onClick。
     *
     * @param endCardEventListener 事件回调
     */
    @Override
    public void setEndCardListener(EndCardEventHandler endCardEventListener) {
        if (endCardEventListener == null) {
            return;
        }
        try {
            final EndCardEventListener finalListener = endCardEventListener;
            // The CTA area and the CTA button both report onSecondaryClick. The area click can be
            // taken over by the popup host; the button click cannot.
            bindAreaClick(ctaView, "endcard_cta_view", (x, y) -> {
                finalListener.onSecondaryClick(x, y);
            });
            bindCtaClick(ctaButton, (x, y) -> {
                finalListener.onSecondaryClick(x, y);
            });
            // The root view reports onClick through the popup host, gated by the endcard_root_view
            // style.
            bindAreaClick(rootView, "endcard_root_view", (x, y) -> {
                finalListener.onClick(x, y);
            });
        } catch (Exception e1) {

        }
    }

    @Override
    public final View getView() {
        return container;
    }

    @Override
    public final boolean isMainImage() {
        return imageState == 0;
    }

    @Override
    public final boolean isActive() {
        // This ties the base class click gating to the delegate's destroyed flag.
        return !delegate.destroyed.get();
    }

    /**
     * 为背景设置从上到下的渐变色.
     * <p>
     * 在模糊背景不可用时使用。
     */
    public final void applyGradientBackground() {
        try {
            if (delegate.destroyed.get()) {
                return;
            }
            if (blurBackground != null) {
                GradientDrawable x0 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]
                        {Color.parseColor("#1A1A1A"), Color.parseColor("#333333")});
                blurBackground.setImageDrawable(x0);
                blurBackground.setVisibility(View.VISIBLE);
            }
        } catch (Exception e1) {
        }
    }

    /**
     * 切换为无主图的布局.
     * <p>
     * 隐藏主图容器，CTA 区域改为自适应高度且不占权重。
     */
    public final void resetCtaLayout() {
        try {
            if (mainImageContainer != null) {
                mainImageContainer.setVisibility(View.GONE);
            }
            if (ctaView != null) {
                final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ctaView.getLayoutParams();
                if (params != null) {
                    // -2 is WRAP_CONTENT, and with weight 0 the CTA area takes only its own height
                    // while the image container is gone.
                    params.height = (int) -2;
                    params.weight = 0.0f;
                    ctaView.setLayoutParams(params);
                }
            }
        } catch (final Exception e1) {
        }
    }

    /**
     * 查找模板布局中的各个视图，并为主图设置圆角裁剪.
     */
    public final void findViews() {
        try {
            if (container != null) {
                rootView = container.findViewById(R.id.endcard_root_view);
                ctaView = container.findViewById(R.id.endcard_cta_view);
                blurBackground = container.findViewById(R.id.blur_background);
                mainImageContainer = container.findViewById(R.id.main_image_container);
                mainImage = container.findViewById(R.id.main_image);
                infoContainer = container.findViewById(R.id.info_container);
                ctaButton = container.findViewById(R.id.endcard_cta_button);
                titleView = container.findViewById(R.id.zm_template_title);
                priceView = container.findViewById(R.id.zm_ad_price);
                savePriceView = container.findViewById(R.id.zm_ad_save_price);
                soldCountView = container.findViewById(R.id.zm_ad_sold_count_display);
                final View mainImage = this.mainImage;
                if (mainImage != null) {
                    // A 12 dp corner radius converted to pixels, for example 36 px at density 3.
                    final float radius = mainImage.getResources().getDisplayMetrics()
                            .density * 12;
                    mainImage.setOutlineProvider(new RoundedCornerOutlineProvider(radius));
                    mainImage.setClipToOutline(true);
                }
            }
        } catch (final Exception e1) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [EndCard 2601 Layer]" +
                    " findViews Failed: " + e1);
        }
    }

}
